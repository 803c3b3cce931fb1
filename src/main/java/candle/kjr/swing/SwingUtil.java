package candle.kjr.swing;

import candle.kjr.JR_Globals;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * Small Swing helpers shared by the dialogs.
 */
public class SwingUtil
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** The etched, titled border the dialogs put around a group of controls. */
	public static TitledBorder standardTitledBorder(String title)
	{
		// A new border on each call, so changing one title leaves other panels' borders alone.
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
	}
}
