package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * Marks the observers of event requests (EventObserver and its subclasses).
 */
public interface EventObserverInterface
{
	/**
	 * The interface declares no methods, so implementing it adds only this constant.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
