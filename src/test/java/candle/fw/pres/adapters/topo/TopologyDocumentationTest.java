/*
 * Runs TopologyDocumentation.main with no arguments while System.out goes to a buffer, and
 * requires it to print something; the finally block puts the console output back even if main
 * throws.
 */
package candle.fw.pres.adapters.topo;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TopologyDocumentationTest {
	@Test
	public void documentationToolRunsWithTheLibraryUnlicensed() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			TopologyDocumentation.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertFalse(text.toString().isEmpty());
	}
}
