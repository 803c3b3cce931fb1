package candle.kjr.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixMessageFormatTest {

	/** Lone apostrophes stay text; doubled ones and quoted braces keep MessageFormat's meaning. */
	@Test
	public void apostrophes() {
		Object[] args = { "x" };
		// Plain MessageFormat would begin a quote at the lone apostrophe and leave {0}
		// unformatted.
		assertEquals("Don't open x's file", FixMessageFormat.format("Don't open {0}'s file", args));
		assertEquals("It's x", FixMessageFormat.format("It''s {0}", args));
		assertEquals("{x}", FixMessageFormat.format("'{'{0}'}'", args));
	}
}
