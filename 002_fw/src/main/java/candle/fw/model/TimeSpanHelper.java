package candle.fw.model;

import candle.fw.FW_Globals;

/** Values of time spans and durations as their fields show them. */
public class TimeSpanHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The Integers 0 to 59 a duration's hour and minute fields show (a duration is at most 59 hours). */
	public static final Integer[] DURATION_INTEGERS = new Integer[60];

	static
	{
		for (int i = 0; i < DURATION_INTEGERS.length; i++)
			DURATION_INTEGERS[i] = Integer.valueOf(i);
	}

	/** The column a time span constrains by default: the recording time. */
	public static String getDefaultColumnItem()
	{
		return "WRITETIME";
	}
}
