package candle.fw.model;

import candle.fw.FW_Globals;

/** Time spans of history requests. Smallest form, for the attribute lists that leave out the time span column. */
public final class TimeSpanHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private TimeSpanHelper()
	{
	}

	/** The column a time span constrains by default: the recording time. */
	public static String getDefaultColumnItem()
	{
		return "WRITETIME";
	}
}
