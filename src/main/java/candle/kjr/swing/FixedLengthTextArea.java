package candle.kjr.swing;

import candle.kjr.JR_Globals;

import javax.swing.JTextArea;

/**
 * A text area that holds at most maxLength (see FixedLengthPlainDocument).
 */
public class FixedLengthTextArea extends JTextArea
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public FixedLengthTextArea(int maxLength)
	{
		super(new FixedLengthPlainDocument(maxLength));
	}

	/**
	 * Text already in the area is kept; only later inserts are held to the new limit.
	 */
	public void setMaxLength(int maxLength)
	{
		((FixedLengthPlainDocument)getDocument()).setMaxLength(maxLength);
	}
}
