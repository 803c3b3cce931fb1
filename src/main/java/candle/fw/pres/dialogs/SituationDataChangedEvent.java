package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

import java.util.EventObject;

/** The situation data of a panel changed; the source is the panel's data pool. */
public class SituationDataChangedEvent extends EventObject
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * The pool becomes the event source. EventObject rejects a null source with
	 * IllegalArgumentException.
	 */
	public SituationDataChangedEvent(Object pool)
	{
		super(pool);
	}
}
