package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;

/**
 * A situation event as a row of an event list (a navigator item's event flyover or the event
 * console): its properties are the event's columns. It has only what the situation actions on
 * such rows use.
 */
public class EventFlyoverRow extends PBasedModel
{
	/**
	 * Adds no data of its own; the event's columns are all inherited properties.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
