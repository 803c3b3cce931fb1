package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;

/**
 * Handler of the find dialog's panel with the text to find. Smallest form, for the find dialog;
 * the panel's own handling is written with the find feature.
 */
public class FindComboPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** Puts the input focus in the panel, on the text to find. */
	public void positionCursor() {
		if (tPanel() != null)
			tPanel().requestFocusInWindow();
	}
}
