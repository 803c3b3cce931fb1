package candle.kjr.swing;

import candle.kjr.JR_Globals;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A small button showing an arrow pointing up, as used to move an entry up a list.
 */
public class UpArrowButton extends BasicArrowButton
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public UpArrowButton()
	{
		// NORTH makes BasicArrowButton draw the arrow pointing up.
		super(SwingConstants.NORTH);
	}
}
