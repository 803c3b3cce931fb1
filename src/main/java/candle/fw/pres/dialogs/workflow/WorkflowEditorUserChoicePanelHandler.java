/*
 * Binds the user choice dialog's fields to its data pool. Once the panel is built, afterPanelBuilt
 * looks up the four components and wires the work group box so that choosing a group proposes that
 * group's escalation group from _groups. setData then fills both boxes from the pool's group list
 * and selects the stored values. getData checks the entries and writes them back as current
 * values. completePanelInitialization locks every field when the dialog's button panel has no
 * button 1.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Handles the panel of the user choice dialog: the message shown, the work group that chooses, the
 * group the choice escalates to and the time it waits. The work groups ("GroupList") are the
 * server's, each with its escalation group, which picking the work group proposes.
 */
public class WorkflowEditorUserChoicePanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorUserChoicePanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private JTextField _message;
	private JComboBox _workgroup, _escalation;
	private DurationSpinner _timeout;
	private Array _groups;

	public void afterPanelBuilt()
	{
		_message = (JTextField)tPanel.getComponent("MESSAGE");
		_workgroup = (JComboBox)tPanel.getComponent("WORKGROUP");
		_escalation = (JComboBox)tPanel.getComponent("ESCALGROUP");
		_timeout = (DurationSpinner)tPanel.getComponent("TIMEOUT");
		// Runs on each work group selection, including those setData causes. The loop does not
		// stop at a match, so with duplicate names the last matching group's escalation wins.
		// Before setData, _groups is null and nothing changes.
		_workgroup.addActionListener(e -> {
			for (Enumeration g = _groups == null ? null : _groups.elements(); g != null && g.hasMoreElements();)
			{
				PropertySet group = (PropertySet)g.nextElement();
				if (group.getProperty(WorkflowEditorDialog.WORKGROUP_NAME).equals(_workgroup.getSelectedItem()))
					_escalation.setSelectedItem(group.getProperty(WorkflowEditorDialog.WORKGROUP_ESCALATION));
			}
		});
	}

	public void completePanelInitialization(WorkflowEditorUserChoiceDialog dialog)
	{
		// A missing button 1 means a read-only view: all four fields are locked, though setData
		// still fills them.
		boolean editable = dialog.getButtonPanel().getButton(1) != null;
		_message.setEditable(editable);
		_workgroup.setEnabled(editable);
		_escalation.setEnabled(editable);
		_timeout.setEnabled(editable);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		_groups = (Array)_pool.getInitialValue(WorkflowEditorUserChoiceDialog.GROUPLISTKEY);
		_workgroup.removeAllItems();
		_escalation.removeAllItems();
		// The escalation box gets a blank first entry so that no escalation group can be chosen;
		// the work group box gets none.
		_escalation.addItem("");
		for (Enumeration g = _groups == null ? null : _groups.elements(); g != null && g.hasMoreElements();)
		{
			Object name = ((PropertySet)g.nextElement()).getProperty(WorkflowEditorDialog.WORKGROUP_NAME);
			_workgroup.addItem(name);
			_escalation.addItem(name);
		}
		_message.setText((String)_pool.getInitialValue(WorkflowEditorUserChoiceDialog.MESSAGEKEY));
		_workgroup.setSelectedItem(_pool.getInitialValue(WorkflowEditorUserChoiceDialog.WORKGROUPKEY));
		// Set after the work group, because selecting the work group fires its listener, which
		// would otherwise leave the proposed escalation group in place of the stored one.
		_escalation.setSelectedItem(_pool.getInitialValue(WorkflowEditorUserChoiceDialog.ESCALGROUPKEY));
		Integer timeout = (Integer)_pool.getInitialValue(WorkflowEditorUserChoiceDialog.TIMEOUTKEY);
		// A timeout absent from the pool shows as zero.
		_timeout.setDuration(timeout == null ? 0 : timeout.intValue());
	}

	/** A choice needs a message and a work group; without them the user is told and the dialog stays open. */
	public void getData()
	{
		// Trimmed, so a message of only blanks counts as empty, and the trimmed text is what gets
		// stored.
		String message = _message.getText().trim();
		if (message.length() == 0 || _workgroup.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(_message, WorkflowPolicyModel.bundle.getString("WORKFLOW_USER_CHOICE"),
				WorkflowPolicyModel.bundle.getString("WORKFLOW_INCOMPLETE_DIALOUGE"), JOptionPane.ERROR_MESSAGE);
			// Thrown before any value is written, so an incomplete entry leaves the pool's current
			// values as they were.
			throw new IllegalStateException("Message or work group missing");
		}
		_pool.setCurrentValue(WorkflowEditorUserChoiceDialog.MESSAGEKEY, message);
		_pool.setCurrentValue(WorkflowEditorUserChoiceDialog.WORKGROUPKEY, _workgroup.getSelectedItem());
		_pool.setCurrentValue(WorkflowEditorUserChoiceDialog.ESCALGROUPKEY, _escalation.getSelectedItem());
		// Stored boxed, the same form setData reads back.
		_pool.setCurrentValue(WorkflowEditorUserChoiceDialog.TIMEOUTKEY, Integer.valueOf(_timeout.getDuration()));
	}

	public Component getInitialFocusComponent()
	{
		return _message;
	}
}
