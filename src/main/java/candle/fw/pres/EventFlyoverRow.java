package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;

/**
 * A situation event as a row of an event list (a navigator item's event flyover or the event
 * console): its properties are the event's columns. Smallest form, for the situation actions on
 * such rows; the event views are written with their own feature.
 */
public class EventFlyoverRow extends PBasedModel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
