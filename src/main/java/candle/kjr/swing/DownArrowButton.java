package candle.kjr.swing;

import candle.kjr.JR_Globals;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A small button showing an arrow pointing down, as used to move an entry down a list.
 */
public class DownArrowButton extends BasicArrowButton
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public DownArrowButton()
	{
		// SOUTH gives the arrow's direction; size and look come from BasicArrowButton.
		super(SwingConstants.SOUTH);
	}
}
