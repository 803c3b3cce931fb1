package candle.kjr.swing.wizard;

import candle.kjr.JR_Globals;

import javax.swing.JPanel;

/**
 * One page of a wizard. A slide asks its wizard to bring its buttons in line with the slide's
 * state with requestSync, heard as the "sync" property change.
 */
public class Slide extends JPanel
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public void requestSync()
	{
		// The old value is null and the new one the slide, so the change always fires and
		// listeners learn which slide asked.
		firePropertyChange("sync", null, this);
	}
}
