/*
 * Binds the wait dialog's single delay spinner to its data pool. afterPanelBuilt finds the
 * spinner, setData shows the pool's initial delay, and getData stores the spinner's duration as
 * the current value. completePanelInitialization disables the spinner when the dialog has no
 * button 1.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.trace.Unit;

import java.awt.Component;

/**
 * Handles the panel of the wait dialog: the time to suspend the policy ("Delay", in seconds).
 */
public class WorkflowEditorWaitPanelHandler extends CPanelBaseHandler
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowEditorWaitPanelHandler", "candle.fw.pres.dialogs.workflow", "1.0");

	private PBasedPanelDataPool _pool;
	private DurationSpinner _delay;

	public void afterPanelBuilt()
	{
		_delay = (DurationSpinner)tPanel.getComponent("DELAY");
	}

	public void completePanelInitialization(WorkflowEditorWaitDialog dialog)
	{
		_delay.setEnabled(dialog.getButtonPanel().getButton(1) != null);
	}

	public void setData(Object data)
	{
		_pool = (PBasedPanelDataPool)data;
		Integer delay = (Integer)_pool.getInitialValue(WorkflowEditorWaitDialog.DELAYKEY);
		// A delay absent from the pool shows as zero.
		_delay.setDuration(delay == null ? 0 : delay.intValue());
	}

	public void getData()
	{
		_pool.setCurrentValue(WorkflowEditorWaitDialog.DELAYKEY, Integer.valueOf(_delay.getDuration()));
	}

	public Component getInitialFocusComponent()
	{
		return _delay;
	}
}
