package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import javax.swing.JPanel;

/**
 * The cell component of the event console's impact column (the events an event affects, shown as
 * a tree in a combo); table sizing measures it and then lets its parts go with cleanup.
 */
public class EventConsoleImpactTreeCombo extends JPanel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public void cleanup() {
		// Drops every child, so a measured cell holds on to none of its parts.
		removeAll();
	}
}
