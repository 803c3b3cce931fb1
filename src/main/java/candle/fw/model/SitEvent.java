package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A situation event: the rows of the event table (ISITSTSH, or a common event's extra table).
 */
public class SitEvent implements AbstractEvent
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Starts null; readers must expect no table.
	 */
	public PBasedTable eventData = null;
}
