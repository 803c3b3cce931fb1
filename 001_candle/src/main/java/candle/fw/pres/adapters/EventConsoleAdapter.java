package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.PresentationAdapter;

/**
 * The event console view. Smallest form, for the actions on its rows; the console itself is
 * written with its own feature.
 */
public abstract class EventConsoleAdapter extends PresentationAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** True for a row of the event console: an event row naming its situation ("-1020"). */
	public static boolean isEventConsoleRow(Object row)
	{
		return row instanceof EventFlyoverRow && ((EventFlyoverRow)row).getProperty("-1020") != null;
	}
}
