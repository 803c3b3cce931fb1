package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import javax.swing.JComboBox;

/**
 * The event console's cell showing an event's impact tree as a combo. Smallest form, for the
 * column sizing that measures it and then lets it go (cleanup).
 */
public class EventConsoleImpactTreeCombo extends JComboBox {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** Lets go of the items shown. */
	public void cleanup() {
		removeAllItems();
	}
}
