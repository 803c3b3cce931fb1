package candle.kjr.swing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The limit counts UTF-8 bytes of the inserted text as well as of the text held. */
public class FixedLengthPlainDocumentTest
{
	@Test
	public void insertIsMeasuredInBytes() throws Exception
	{
		FixedLengthPlainDocument doc = new FixedLengthPlainDocument(10);
		doc.insertString(0, "\u00e9\u00e9", null);
		// Each é is two UTF-8 bytes. The 4 bytes held plus 8 more make 12, which is over 10, so
		// nothing goes in.
		doc.insertString(2, "\u00e9\u00e9\u00e9\u00e9", null);
		assertEquals(2, doc.getLength());
		// Here 4 + 6 bytes is exactly the limit of 10, so the insert is accepted.
		doc.insertString(2, "\u00e9\u00e9\u00e9", null);
		assertEquals(5, doc.getLength());
	}
}
