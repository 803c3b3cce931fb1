/*
 * Keeps the field's length limit and Latin-1 setting in its FixedLengthPlainDocument, and filters
 * typed keys itself: a character found in the disallowed string makes a beep and is swallowed
 * before the field sees it.
 */
package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A text field that holds at most maxLength (see FixedLengthPlainDocument) and refuses typed
 * characters named in its disallowed set.
 */
public class FixedLengthTextField extends JTextField
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Starts empty, so no character is refused; chars passed to setDisallowedChars must not be
	 * null, since processKeyEvent calls indexOf on it.
	 */
	private String disallowed = "";

	public FixedLengthTextField(int maxLength)
	{
		this(maxLength, 0);
	}

	public FixedLengthTextField(int maxLength, int columns)
	{
		super(new FixedLengthPlainDocument(maxLength), null, columns);
	}

	public int maxLength()
	{
		return ((FixedLengthPlainDocument)getDocument()).maxLength();
	}

	public void setMaxLength(int maxLength)
	{
		((FixedLengthPlainDocument)getDocument()).setMaxLength(maxLength);
	}

	public void setLatin1Only(boolean latin1Only)
	{
		((FixedLengthPlainDocument)getDocument()).setLatin1Only(latin1Only);
	}

	public void setDisallowedChars(String chars)
	{
		disallowed = chars;
	}

	public void clearDisallowedChars()
	{
		disallowed = "";
	}

	protected void processKeyEvent(KeyEvent e)
	{
		// Only KEY_TYPED events carry the character that goes into the text, so pressed and
		// released events always pass on and arrow or delete keys keep working. Example: with
		// disallowed ",;", typing ';' beeps and is consumed.
		if (e.getID() == KeyEvent.KEY_TYPED && disallowed.indexOf(e.getKeyChar()) >= 0)
		{
			Toolkit.getDefaultToolkit().beep();
			e.consume();
		}
		else
			super.processKeyEvent(e);
	}
}
