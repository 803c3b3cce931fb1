package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * An object of the model became available (objectAction 2) or unavailable (any other action).
 */
public class AvailabilityEvent implements AbstractEvent
{
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	public String objectId;
	public String objectType;
	/**
	 * AvailabilityEventObserver never sets contextId, so the events it builds carry null here.
	 */
	public Object contextId;
	public int objectAction;
}
