package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;

/**
 * Handler of the find dialog's panel listing navigator items found. Smallest form, for the find
 * dialog; the list and the switch to an item are written with the find feature.
 */
public class NavigatorFindTablePanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** Shows the item chosen in the list; with no list yet there is none to show. */
	public void doSwitchTo() {
	}
}
