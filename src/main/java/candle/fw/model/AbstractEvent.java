package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * An event an EventObserver hands to its EventHandler (SitEvent, StateEvent, UMCEvent...).
 */
public interface AbstractEvent
{
	/**
	 * Declares no methods, so implementing it marks a class as an event.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
