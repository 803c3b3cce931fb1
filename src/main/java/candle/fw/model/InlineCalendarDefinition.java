package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A daily time range "HH:MM" to "HH:MM", kept with the override that uses it rather than on the
 * host; its name is the range.
 */
public class InlineCalendarDefinition extends CalendarDefinition {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final String startTime, endTime;

	public InlineCalendarDefinition(String startTime, String endTime) {
		super(startTime + "-" + endTime, null, null, "HOURLY", startTime + "-" + endTime, startTime + "-" + endTime, "", "");
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/** The range runs past midnight when it ends before it starts. */
	public boolean isOvernight() {
		// This is a text comparison, which is correct for zero-padded "HH:MM". For example,
		// "22:00" to "06:00" is overnight, and equal times are not.
		return endTime.compareTo(startTime) < 0;
	}
}
