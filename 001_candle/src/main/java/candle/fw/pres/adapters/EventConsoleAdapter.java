package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.EventFlyoverRow;

/**
 * The event console view: a table of events. Smallest form, for the link actions that tell it
 * apart and the actions on its rows; the event console itself is written with its own feature.
 */
public abstract class EventConsoleAdapter extends TableAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** True for a row of the event console: an event row naming its situation ("-1020"). */
	public static boolean isEventConsoleRow(Object row) {
		return row instanceof EventFlyoverRow && ((EventFlyoverRow) row).getProperty("-1020") != null;
	}
}
