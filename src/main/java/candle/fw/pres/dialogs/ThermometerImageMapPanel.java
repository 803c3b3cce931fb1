package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

/** The regions of a linear gauge view. */
public class ThermometerImageMapPanel extends ImageMapPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public ThermometerImageMapPanel()
	{
		// The region names, in the order ImageMapPanel receives them.
		super("Header", "Legend", "Plot", "Value");
	}
}
