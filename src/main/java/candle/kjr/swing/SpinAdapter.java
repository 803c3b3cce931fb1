package candle.kjr.swing;

import candle.kjr.JR_Globals;

/**
 * A SpinListener that ignores every event; subclasses override the ones they want.
 */
public class SpinAdapter implements SpinListener
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public void spinnerChanged(SpinEvent e)
	{
	}

	public void spinnerUnderFlow(SpinEvent e)
	{
	}

	public void spinnerOverFlow(SpinEvent e)
	{
	}

	public void spinnerStarted(SpinEvent e)
	{
	}

	public void spinnerEnded(SpinEvent e)
	{
	}
}
