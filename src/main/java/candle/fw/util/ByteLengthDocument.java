package candle.fw.util;

import candle.fw.FW_Utility;
import candle.kjr.JR_Globals;
import candle.kjr.trace.Unit;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
  * A generic document supporting maximum byte length UTF8 constrained key input
  */
public class ByteLengthDocument extends PlainDocument
{
     public static final String IBMCopyright = JR_Globals.IBMCopyright;
     
     public int maxByteLength = 0;
     public int currentByteLength = 0;

     private static Unit unit = null;

     static {
         unit = new Unit("ByteLengthDocument", "candle.kjr.util", "1.0");
     }

    /**
     * Sets the max size of the document
     *
     * @param maxByteLength     int
     */
    public ByteLengthDocument( int maxByteLength ) 
    {
        super();
        this.maxByteLength = maxByteLength;
    }

    /**
     * This method intercepts the insertString method in order to limit the UTF8 byte length of the document
     *
     * @param iOffset int
     * @param sInsertString java.lang.String
     * @param sAttributeSet javax.swing.text.AttributeSet
     * @exception javax.swing.text.BadLocationException If the offset is not a valid position in the document.
     */
    public void insertString( int iOffset, String sInsertString, AttributeSet sAttributeSet ) throws BadLocationException 
    {
        // A null insert resets the count to zero without changing the text, which can leave the
        // count below the true byte length.
        if ( sInsertString != null )
        {
            int byteLength = FW_Utility.getUTF8ByteLength( sInsertString );
            // Rejects the whole insert when it would exceed the limit; with a limit of 10 and 8
            // bytes used, a 3-byte character beeps and nothing is inserted.
            if ( ( currentByteLength + byteLength) <= maxByteLength )
            {
                super.insertString( iOffset, sInsertString, sAttributeSet );    // add the string to the document
                currentByteLength += byteLength;
            }
            else // if the string has too many bytes
                Toolkit.getDefaultToolkit().beep();
        }
        else
            currentByteLength = 0;
    }

    public void remove(int offset, int len) throws BadLocationException 
    {
        // subtract the UTF8 byte length of the removed text, not its character count
        if ( len > 0 )
            currentByteLength -= FW_Utility.getUTF8ByteLength( getText( offset, len ) );
        // The byte count is taken before removing, since the text is gone afterwards.
        super.remove(offset, len);
    }
}
