package candle.kjr.swing;

import java.util.EventListener;

/**
 * Hears a spinner: its value changed, it was held below its minimum or above its maximum, or a
 * spin started or ended.
 */
public interface SpinListener extends EventListener
{
	public void spinnerChanged(SpinEvent e);

	public void spinnerUnderFlow(SpinEvent e);

	public void spinnerOverFlow(SpinEvent e);

	public void spinnerStarted(SpinEvent e);

	public void spinnerEnded(SpinEvent e);
}
