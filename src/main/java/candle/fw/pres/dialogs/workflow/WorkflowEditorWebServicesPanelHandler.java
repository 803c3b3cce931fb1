package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Unit;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Handles the panel of the web services dialog, whose fields are bound to the activity's
 * definition keys: the service ("16954"), its parameters ("16950", shown without the "_TYPE=...;"
 * the activity puts before them), the data it answers ("16958"), the attributes it sends ("16952")
 * and whether it runs once or for each row ("16957").
 */
public class WorkflowEditorWebServicesPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorWebServicesPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private JTextField _service, _parms;
	private JRadioButton _once, _eachRow;

	public void afterPanelBuilt()
	{
		// The components must have these names and types, or the casts fail.
		_service = (JTextField)tPanel.getComponent("SERVICE");
		_parms = (JTextField)tPanel.getComponent("PARMS");
		_once = (JRadioButton)tPanel.getComponent("ONCE");
		_eachRow = (JRadioButton)tPanel.getComponent("EACHROW");
	}

	public void completePanelInitialization(WorkflowEditorWebServicesDialog dialog, boolean editable)
	{
		// The editable flag is the dialogue's button-style flag. It also covers RESPONSE and
		// ATTRIBUTES, which have no fields in this class.
		for (String name : new String[] {"SERVICE", "PARMS", "RESPONSE", "ATTRIBUTES", "ONCE", "EACHROW"})
			tPanel.getComponent(name).setEnabled(editable);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		// The base call fills the bound fields first, because the prefix strip below works on the
		// loaded text.
		super.setData(data);
		// Only a leading prefix up to the first ";" is removed, so "_TYPE=x;a=1" shows as "a=1",
		// and text without the prefix is unchanged.
		_parms.setText(_parms.getText().replaceFirst("^_TYPE=[^;]*;", ""));
		(WorkflowEditorActionPanelHandler.EACH_ROW.equals(_pool.getInitialValue("16957")) ? _eachRow : _once).setSelected(true);
	}

	/** The service is needed; without it the user is told and the dialog stays open. */
	public void getData()
	{
		// The check comes before super.getData, so a blank or whitespace-only service writes
		// nothing to the pool.
		if (_service.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(_service, WorkflowPolicyModel.bundle.getString("WORKFLOW_INCOMPLETE_DEF"),
				WorkflowPolicyModel.bundle.getString("WORKFLOW_ACTIVITY_DEF_ERROR"), JOptionPane.ERROR_MESSAGE);
			throw new IllegalStateException("No service");
		}
		super.getData();
		// This is written after super.getData, so this value is the one left under "16957".
		_pool.setCurrentValue("16957", _eachRow.isSelected() ? WorkflowEditorActionPanelHandler.EACH_ROW : WorkflowEditorActionPanelHandler.ONCE_ONLY);
	}

	public Component getInitialFocusComponent()
	{
		return _service;
	}
}
