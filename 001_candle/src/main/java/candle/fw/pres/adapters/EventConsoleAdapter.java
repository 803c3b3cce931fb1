package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

/**
 * The event console view: a table of events. Smallest form, for the link actions that tell it
 * apart; the event console itself is written with its own feature.
 */
public abstract class EventConsoleAdapter extends TableAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
