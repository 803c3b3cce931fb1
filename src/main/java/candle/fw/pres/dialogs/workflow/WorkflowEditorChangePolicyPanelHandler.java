/*
 * Lets the user pick a policy from the pool's policy list and choose whether the activity starts
 * or stops it, then writes both back to the pool. afterPanelBuilt looks up the combo box and the
 * two radio buttons, and every other method uses them, so it must run first. setData fills the box
 * from the pool's initial values and keeps the pool for getData. getData rejects an empty choice
 * with an error message and an exception before it writes anything.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Handles the panel of the start/stop policy activity's dialog: the policy (one of "PolicyList")
 * and whether it is started (*ACTIVE) or stopped (*INACTIVE).
 */
public class WorkflowEditorChangePolicyPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorChangePolicyPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private JComboBox _policies;
	private JRadioButton _start, _stop;

	public void afterPanelBuilt()
	{
		_policies = (JComboBox)tPanel.getComponent("POLICY");
		_start = (JRadioButton)tPanel.getComponent("START");
		_stop = (JRadioButton)tPanel.getComponent("STOP");
	}

	public void completePanelInitialization(WorkflowEditorChangePolicyDialog dialog, boolean editable)
	{
		_policies.setEnabled(editable);
		_start.setEnabled(editable);
		_stop.setEnabled(editable);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		// Items from an earlier setData are removed, so the box holds only the current list; a
		// null list leaves it empty.
		_policies.removeAllItems();
		Array list = (Array)_pool.getInitialValue(WorkflowEditorChangePolicyDialog.POLICYLISTKEY);
		for (Enumeration e = list == null ? null : list.elements(); e != null && e.hasMoreElements();)
			_policies.addItem(e.nextElement());
		_policies.setSelectedItem(_pool.getInitialValue(WorkflowEditorChangePolicyDialog.POLICYNAMEKEY));
		(ChangePolicyActivityNode.INACTIVE.equals(_pool.getInitialValue(WorkflowEditorChangePolicyDialog.ACTIONTYPEKEY)) ? _stop : _start).setSelected(true);
	}

	public void getData()
	{
		// The selection is null when the list was empty or nothing was chosen. The exception ends
		// getData so neither the name nor the action type is written.
		if (_policies.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(_policies, WorkflowPolicyModel.bundle.getString("WORKFLOW_INCOMPLETE_DEF"),
				WorkflowPolicyModel.bundle.getString("WORKFLOW_ACTIVITY_DEF_ERROR"), JOptionPane.ERROR_MESSAGE);
			throw new IllegalStateException("No policy chosen");
		}
		_pool.setCurrentValue(WorkflowEditorChangePolicyDialog.POLICYNAMEKEY, _policies.getSelectedItem().toString());
		// Any initial action type other than INACTIVE selected Start in setData, and Start is
		// saved as ACTIVE, so a null type, for example, comes back as ACTIVE.
		_pool.setCurrentValue(WorkflowEditorChangePolicyDialog.ACTIONTYPEKEY, _stop.isSelected() ? ChangePolicyActivityNode.INACTIVE : ChangePolicyActivityNode.ACTIVE);
	}

	public Component getInitialFocusComponent()
	{
		return _policies;
	}
}
