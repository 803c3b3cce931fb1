package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.JRadioButton;

/**
 * What to browse for a launch definition's arguments: a file name (type 0) or substitutable items
 * (type 1). Opening it forgets the arguments a browse chose before, so cancelling adds none.
 */
public class LaunchApplicationBrowseOptionsPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("LaunchApplicationBrowseOptionsPanelHandler", "candle.fw.pres.dialogs", "1.0");

	public void setDialog(LaunchApplicationBrowseOptionsDialog dialog) {
	}

	/**
	 * Runs each time the panel opens. It clears BROWSE_ARGUMENTS and resets the choice to file
	 * name.
	 */
	public void setData(Object data) {
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		((PanelDataPool) data).setInitialValue("BROWSE_ARGUMENTS", null);
		((JRadioButton) tPanel.getComponent("TYPE_FILENAME")).setSelected(true);
		f.exit();
	}

	public int getType() {
		// Returns 0 for file name, 1 for substitutable items, or -1 when neither button is
		// selected.
		return ((JRadioButton) tPanel.getComponent("TYPE_FILENAME")).isSelected() ? 0
			: ((JRadioButton) tPanel.getComponent("TYPE_SUBSTITUTABLE")).isSelected() ? 1 : -1;
	}
}
