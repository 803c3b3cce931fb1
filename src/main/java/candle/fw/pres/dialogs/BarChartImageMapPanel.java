package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

/** The regions of a bar chart view. */
public class BarChartImageMapPanel extends ImageMapPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public BarChartImageMapPanel()
	{
		// The six region names of a bar chart, in the order ImageMapPanel receives them.
		super("Header", "Footer", "Legend", "ValueAxis", "Plot", "CategoryAxis");
	}
}
