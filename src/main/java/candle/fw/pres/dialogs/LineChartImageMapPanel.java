package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

/** The regions of a line chart view. */
public class LineChartImageMapPanel extends ImageMapPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public LineChartImageMapPanel()
	{
		// The region names, in the order they are handed to the image map panel.
		super("Header", "Footer", "Legend", "ValueAxis", "Plot", "CategoryAxis");
	}
}
