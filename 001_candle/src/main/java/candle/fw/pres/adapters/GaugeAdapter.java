package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;

/** The gauge views (speedometer, thermometer) of a query's rows. Smallest form: what the baseline action asks of it. */
public abstract class GaugeAdapter extends PresentationAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
