/*
 * Lets the user pick a situation from the pool's situation list and choose whether the activity
 * starts or stops it, then writes both back to the pool. afterPanelBuilt looks up the combo box
 * and radio buttons that the other methods use, so it runs first. setData fills the box, showing
 * PBased entries by a property, and keeps the pool for getData. getData rejects an empty choice
 * with an error message and an exception. Otherwise it saves the shown text of the chosen item and
 * the action type.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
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
 * Handles the panel of the start/stop situation activity's dialog: the situation (one of
 * "SituationList": names, or situations by their display names) and whether it is started
 * (*ACTIVE) or stopped (*INACTIVE).
 */
public class WorkflowEditorChangeSituationPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorChangeSituationPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private JComboBox _situations;
	private JRadioButton _start, _stop;

	public void afterPanelBuilt()
	{
		_situations = (JComboBox)tPanel.getComponent("SITUATION");
		_start = (JRadioButton)tPanel.getComponent("START");
		_stop = (JRadioButton)tPanel.getComponent("STOP");
	}

	public void completePanelInitialization(WorkflowEditorChangeSituationDialog dialog, boolean editable)
	{
		_situations.setEnabled(editable);
		_start.setEnabled(editable);
		_stop.setEnabled(editable);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		// Clearing first keeps items from an earlier setData out of the box; a null list leaves it
		// empty.
		_situations.removeAllItems();
		Array list = (Array)_pool.getInitialValue(WorkflowEditorChangeSituationDialog.SITUATIONLISTKEY);
		for (Enumeration e = list == null ? null : list.elements(); e != null && e.hasMoreElements();)
		{
			Object s = e.nextElement();
			// A PBased entry is shown by its property -1022, with its -1020 property passed as the
			// fallback; any other entry is added as it is. Because getData saves the chosen item's
			// toString, the name saved is this shown value.
			_situations.addItem(s instanceof PBased ? ((PBased)s).getProperty("-1022", ((PBased)s).getProperty("-1020")) : s);
		}
		// The initial name is looked up among the shown items, so for PBased entries it must equal
		// the shown property to be selected.
		_situations.setSelectedItem(_pool.getInitialValue(WorkflowEditorChangeSituationDialog.SITUATIONNAMEKEY));
		(ChangeSituationActivityNode.INACTIVE.equals(_pool.getInitialValue(WorkflowEditorChangeSituationDialog.ACTIONTYPEKEY)) ? _stop : _start).setSelected(true);
	}

	public void getData()
	{
		// An empty list or no choice leaves the selection null, and the exception then stops
		// getData before either value is written.
		if (_situations.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(_situations, WorkflowPolicyModel.bundle.getString("WORKFLOW_INCOMPLETE_DEF"),
				WorkflowPolicyModel.bundle.getString("WORKFLOW_ACTIVITY_DEF_ERROR"), JOptionPane.ERROR_MESSAGE);
			throw new IllegalStateException("No situation chosen");
		}
		_pool.setCurrentValue(WorkflowEditorChangeSituationDialog.SITUATIONNAMEKEY, _situations.getSelectedItem().toString());
		// Stop saves INACTIVE and Start saves ACTIVE, matching setData, where any type other than
		// INACTIVE selected Start.
		_pool.setCurrentValue(WorkflowEditorChangeSituationDialog.ACTIONTYPEKEY, _stop.isSelected() ? ChangeSituationActivityNode.INACTIVE : ChangeSituationActivityNode.ACTIVE);
	}

	public Component getInitialFocusComponent()
	{
		return _situations;
	}
}
