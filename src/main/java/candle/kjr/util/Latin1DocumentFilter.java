package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A document filter that lets only Latin-1 text (characters up to U+00FF) into a text field;
 * other input is refused with a beep.
 */
public class Latin1DocumentFilter extends DocumentFilter {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** The index of the first character above U+00FF, or -1 when there is none. */
	public static int containsNonLatin1Chars(String s) {
		// A null string counts as all Latin-1 and gives -1.
		for (int i = 0; s != null && i < s.length(); i++)
			if (s.charAt(i) > '\u00FF')
				return i;
		return -1;
	}

	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		// The whole insert is refused if any one character is above U+00FF, so none of it goes in.
		if (containsNonLatin1Chars(text) < 0)
			super.insertString(fb, offset, text, attr);
		else
			Toolkit.getDefaultToolkit().beep();
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		// Null text, which is a plain removal, passes, since containsNonLatin1Chars(null) is -1.
		if (containsNonLatin1Chars(text) < 0)
			super.replace(fb, offset, length, text, attrs);
		else
			Toolkit.getDefaultToolkit().beep();
	}
}
