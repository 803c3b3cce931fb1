package candle.kjr.swing;

import candle.kjr.JR_Globals;
import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Latin1DocumentFilter;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Caps how much text the document can hold. In Latin-1 mode the limit counts characters. Otherwise
 * the text is counted in UTF-8 bytes.
 */
public class FixedLengthPlainDocument extends PlainDocument
{
    // ====================================================================
    // Copyright
    // ====================================================================
    public static final String IBMCopyright = JR_Globals.IBMCopyright;


  static Unit unit = null;
  static
  {
     unit = new Unit("FixedLengthPlainDocument","candle.kjr.swing","");
  }
	private int maxLength;

	public FixedLengthPlainDocument(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void insertString(int offset, String s, AttributeSet a)
				throws BadLocationException
	{
    String text=null;
    Object o = null;
    Function f = unit.entry(entryOf.Public,"insertString(int, String, AttributeSet)");
		if (this.latin1Only)
		{
			// A negative result means no non-Latin-1 character was found. Any such character
			// rejects the entire insert with a beep.
			if (Latin1DocumentFilter.containsNonLatin1Chars(s) >= 0)
				Toolkit.getDefaultToolkit().beep();
			else if ((getLength() + s.length()) > maxLength)
				Toolkit.getDefaultToolkit().beep();
			else
				super.insertString(offset, s, a);
		}
		else
		{
			int iActualLen = getLength();

			if (f.isTracing(classOf.Detail))
				f.print("insertString.getLength()= " + iActualLen);

			if (iActualLen > 0)
				text = super.getText(0, iActualLen);
			else
				text = "";

			if (f.isTracing(classOf.Detail))
				f.print("Text: " + text);

			// The limit is measured in UTF-8 bytes of the existing text
			if (text != null)
				iActualLen = JR_Utility.getUTF8ByteLength(text);

			if (f.isTracing(classOf.Detail))
				f.print("Text UTF8 byte length= " + iActualLen);
			if (f.isTracing(classOf.Detail))
				f.print("Text component max length= " + maxLength);


			// The inserted string is measured in UTF-8 bytes too. For example, with maxLength 10,
			// existing "éé" counts 4 bytes, so adding "éééé" (8 bytes) is refused.
			if ((iActualLen + JR_Utility.getUTF8ByteLength(s)) > maxLength)
				Toolkit.getDefaultToolkit().beep();
			else 
				super.insertString(offset, s, a);
		}

    f.exit();
	}

	public int maxLength()
	{
		return maxLength;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setLatin1Only(boolean latin1Only)
	{
		this.latin1Only = latin1Only;
	}

	private boolean latin1Only = false;
}
