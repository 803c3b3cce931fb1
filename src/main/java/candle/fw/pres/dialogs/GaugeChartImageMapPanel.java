package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

/** The regions of a circular gauge view. */
public class GaugeChartImageMapPanel extends ImageMapPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public GaugeChartImageMapPanel()
	{
		// The four region names, in the order ImageMapPanel is given them.
		super("Header", "Legend", "Plot", "Value");
	}
}
