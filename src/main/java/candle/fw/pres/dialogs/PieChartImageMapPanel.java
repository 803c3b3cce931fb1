package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

/** The regions of a pie chart view. */
public class PieChartImageMapPanel extends ImageMapPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public PieChartImageMapPanel()
	{
		// The names of the regions a pie chart maps, handed to ImageMapPanel in this order.
		super("Header", "Footer", "Legend", "Plot", "Category");
	}
}
