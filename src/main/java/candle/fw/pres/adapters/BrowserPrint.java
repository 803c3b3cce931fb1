package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.awt.Component;
import java.awt.Frame;

/** The print preview of a browser view: its page as the views' print preview shows it. */
class BrowserPrint
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	BrowserPrint(Frame owner, BrowserAdapter browser)
	{
		// Printing runs here, during construction, on the browser's own component.
		browser.printComponent((Component)browser.getComponent(), true);
	}
}
