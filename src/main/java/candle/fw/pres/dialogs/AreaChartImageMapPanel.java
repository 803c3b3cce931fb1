package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

/** The regions of a area chart view. */
public class AreaChartImageMapPanel extends ImageMapPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * The regions of an area chart view, by name.
	 */
	public AreaChartImageMapPanel()
	{
		super("Header", "Footer", "Legend", "ValueAxis", "Plot", "CategoryAxis");
	}
}
