package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

/** The bar chart view: the chart view drawing its rows' values as bars (chart type 0). */
public class JCBarChartAdapter extends JCChartAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public JCBarChartAdapter()
	{
		// The constructor runs before setUp, so setUpView gives data view 0 the bar type; the
		// state's "-4201" can change it later.
		setChartType(0);
	}
}
