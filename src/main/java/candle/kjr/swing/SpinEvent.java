package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.util.EventObject;

/**
 * Tells a SpinListener that a spinner (the source) changed or hit a limit.
 */
public class SpinEvent extends EventObject
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * The event holds only its source, the spinner.
	 */
	public SpinEvent(Object source)
	{
		super(source);
	}
}
