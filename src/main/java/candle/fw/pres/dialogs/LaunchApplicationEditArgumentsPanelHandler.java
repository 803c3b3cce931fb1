/*
 * Shows the launch target read-only next to an editable field holding the substituted arguments.
 * getData writes the field's text to both the initial and the current ARGUMENTS_TEMP, so the two
 * values agree.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JTextField;

/**
 * The evaluated arguments of a launch definition (ARGUMENTS_SUBSTITUTED) beside its target, to be
 * edited; the edited arguments become ARGUMENTS_TEMP.
 */
public class LaunchApplicationEditArgumentsPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("LaunchApplicationEditArgumentsPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private PanelDataPool pool;

	public void setDialog(LaunchApplicationEditArgumentsDialog dialog) {
	}

	public void setData(Object data) {
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		pool = (PanelDataPool) data;
		JTextField target = (JTextField) tPanel.getComponent("TEXT_TARGET");
		// The target comes from the current value, while the arguments come from the initial
		// ARGUMENTS_SUBSTITUTED.
		target.setText((String) pool.getCurrentValue("TARGET"));
		target.setEditable(false);
		((JTextField) tPanel.getComponent("TEXT_ARGUMENTS")).setText((String) pool.getInitialValue("ARGUMENTS_SUBSTITUTED"));
		f.exit();
	}

	public void getData() {
		String arguments = ((JTextField) tPanel.getComponent("TEXT_ARGUMENTS")).getText();
		// Setting both values means later readers of either one get the edited arguments.
		pool.setInitialValue("ARGUMENTS_TEMP", arguments);
		pool.setCurrentValue("ARGUMENTS_TEMP", arguments);
	}
}
