/*
 * Shows the emitter's type, parameter string and operating mode. Where the pool holds attribute
 * groups, it also shows an attribute list that a nested selection dialog can fill. setData reads
 * the pool's initial values, building a default parameter string from the rules when none is
 * given. getData checks the fields and writes the current values back into that same pool.
 * afterPanelBuilt must run before the other methods, since it looks up every component and wires
 * the Choose button. completePanelInitialization stores the dialog that chooseAttributes reports
 * failures to, while needsAttrList is static and works from a rules property set alone.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Handles the panel of the emitter dialog: the emitter's parameters ("Parms", "name=value" pairs,
 * at first the defaults of its rules' parameters), whether it emits once or for each row ("OpMode")
 * and, for an emitter whose rules ask for an attribute list, the attributes it sends
 * ("Attributes"), chosen from the groups the workflow provides ("AttrGroups").
 */
public class WorkflowEditorEmitterPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorEmitterPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private WorkflowEditorEmitterDialog _dialog;
	private JLabel _type;
	private JTextField _parms, _attributes;
	private JRadioButton _once, _eachRow;
	private JButton _choose;

	/** Whether a parameter of the emitter's rules takes an attribute list. */
	public static boolean needsAttrList(PropertySet rules)
	{
		// The check returns true at the first parameter whose select option equals the
		// attribute-list value; a null parameter array gives false.
		Array parms = (Array)rules.getProperty(WorkflowEditorDialog.ACTIVITY_PARAMETERS);
		for (Enumeration e = parms == null ? null : parms.elements(); e != null && e.hasMoreElements();)
			if (WorkflowEditorDialog.EMITTER_PARM_SELOPT_ATTRLIST.equals(((PropertySet)e.nextElement()).getProperty(WorkflowEditorDialog.EMITTER_PARM_SELOPT)))
				return true;
		return false;
	}

	public void afterPanelBuilt()
	{
		_type = (JLabel)tPanel.getComponent("TYPE");
		_parms = (JTextField)tPanel.getComponent("PARMS");
		_once = (JRadioButton)tPanel.getComponent("ONCE");
		_eachRow = (JRadioButton)tPanel.getComponent("EACHROW");
		_attributes = (JTextField)tPanel.getComponent("ATTRIBUTES");
		_choose = (JButton)tPanel.getComponent("CHOOSE");
		// Each press of Choose opens the nested attribute selection dialog through
		// chooseAttributes.
		_choose.addActionListener(e -> chooseAttributes());
	}

	public void completePanelInitialization(WorkflowEditorEmitterDialog dialog, boolean editable)
	{
		_dialog = dialog;
		_parms.setEditable(editable);
		_attributes.setEditable(editable);
		_once.setEnabled(editable);
		_eachRow.setEnabled(editable);
		_choose.setEnabled(editable);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		_type.setText((String)_pool.getInitialValue(WorkflowEditorEmitterDialog.EMITTERTYPEKEY));
		String parms = (String)_pool.getInitialValue(WorkflowEditorEmitterDialog.EMITTERPARMSKEY);
		// A null or empty parameter string is replaced by the rules' defaults. Unnamed parameters
		// are skipped, and each named one adds "name=value", separated by single spaces. For
		// example, a with default 1 and b with no default give "a=1 b=".
		if (parms == null || parms.length() == 0)
		{
			StringBuilder defaults = new StringBuilder();
			Array list = (Array)((PropertySet)_pool.getInitialValue(WorkflowEditorEmitterDialog.EMITTERRULESKEY)).getProperty(WorkflowEditorDialog.ACTIVITY_PARAMETERS);
			for (Enumeration e = list == null ? null : list.elements(); e != null && e.hasMoreElements();)
			{
				PropertySet p = (PropertySet)e.nextElement();
				if (p.getProperty(WorkflowEditorDialog.ACTIVITY_PARM_NAME) != null)
					defaults.append(defaults.length() > 0 ? " " : "").append(p.getProperty(WorkflowEditorDialog.ACTIVITY_PARM_NAME))
						.append('=').append(p.getProperty(WorkflowEditorDialog.ACTIVITY_PARM_DEFAULT_VALUE, ""));
			}
			parms = defaults.toString();
		}
		// Only EACH_ROW selects the each-row button; any other mode, null included, selects once,
		// which getData then saves as ONCE_ONLY.
		_parms.setText(parms);
		(WorkflowEditorActionPanelHandler.EACH_ROW.equals(_pool.getInitialValue(WorkflowEditorEmitterDialog.EMITTEROPMODEKEY)) ? _eachRow : _once).setSelected(true);
		// The attribute row is shown only when the pool holds attribute groups. getData later
		// reads that visibility to decide whether attributes are required and saved.
		boolean attributes = _pool.getInitialValue(WorkflowEditorEmitterDialog.EMITTERATTRIBUTEGROUPSKEY) != null;
		_attributes.setText((String)_pool.getInitialValue(WorkflowEditorEmitterDialog.EMITTERATTRIBUTESKEY));
		// Visibility is set on the field's parent, so the whole container holding the field
		// appears or disappears with it.
		_attributes.getParent().setVisible(attributes);
	}

	private void chooseAttributes()
	{
		// The nested dialog gets a pool of its own, seeded with the groups and the current field
		// text. Its choice reaches the field only when OK is pressed, and it is read from that
		// pool's current value.
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue(WorkflowEditorAttributeSelectionDialog.ATTR_GROUPS, _pool.getInitialValue(WorkflowEditorEmitterDialog.EMITTERATTRIBUTEGROUPSKEY));
		pool.setInitialValue(WorkflowEditorAttributeSelectionDialog.SELECTED_ATTRS, _attributes.getText());
		try
		{
			WorkflowEditorAttributeSelectionDialog d = new WorkflowEditorAttributeSelectionDialog(null, null, pool, true);
			d.setVisible(true);
			if (d.okPressed())
				_attributes.setText((String)pool.getCurrentValue(WorkflowEditorAttributeSelectionDialog.SELECTED_ATTRS));
		}
		catch (Exception e)
		{
			// A failure while building or showing the selection dialog goes to the emitter
			// dialog's status instead of being thrown. This relies on completePanelInitialization
			// having set _dialog.
			_dialog.setStatus(e.toString());
		}
	}

	/** The parameters are needed, and the attributes where the emitter sends some; else the user is told and the dialog stays open. */
	public void getData()
	{
		boolean attributes = _attributes.getParent().isVisible();
		// Parameters are checked first, so when both fields are empty the user sees only the
		// parameter message. Empty attributes count as missing only while their row is visible.
		String missing = _parms.getText().trim().length() == 0 ? "WORKFLOW_INCOMPLETE_EMITTER_DEF"
			: attributes && _attributes.getText().trim().length() == 0 ? "WORKFLOW_NO_ATTRS_SPECIFIED" : null;
		if (missing != null)
		{
			JOptionPane.showMessageDialog(_parms, WorkflowPolicyModel.bundle.getString(missing),
				WorkflowPolicyModel.bundle.getString("WORKFLOW_ACTIVITY_DEF_ERROR"), JOptionPane.ERROR_MESSAGE);
			throw new IllegalStateException(missing);
		}
		_pool.setCurrentValue(WorkflowEditorEmitterDialog.EMITTERPARMSKEY, _parms.getText().trim());
		_pool.setCurrentValue(WorkflowEditorEmitterDialog.EMITTEROPMODEKEY, _eachRow.isSelected() ? WorkflowEditorActionPanelHandler.EACH_ROW : WorkflowEditorActionPanelHandler.ONCE_ONLY);
		// A hidden attribute row saves the empty string, discarding any text left in the field.
		_pool.setCurrentValue(WorkflowEditorEmitterDialog.EMITTERATTRIBUTESKEY, attributes ? _attributes.getText().trim() : "");
	}

	public Component getInitialFocusComponent()
	{
		return _parms;
	}
}
