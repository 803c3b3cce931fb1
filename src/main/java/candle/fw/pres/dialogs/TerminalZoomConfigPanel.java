package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import javax.swing.JPanel;

/** The Zoom page of a terminal's properties; cleanup lets go of what it shows. */
public class TerminalZoomConfigPanel extends JPanel
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TerminalZoomConfigPanel", "candle.fw.pres.dialogs", "1.0");

	/**
	 * Drops every child component, so the panel holds no references to what it showed.
	 */
	public void cleanup()
	{
		removeAll();
	}
}
