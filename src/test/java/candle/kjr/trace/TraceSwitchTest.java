/*
 * Sets Client.TRACE_PROP to "TraceProbe=Flow" and reinitializes Client with System.err sent to a
 * buffer. Only the TraceProbe unit's entry and exit lines may appear in it. The finally block
 * restores the stream, clears the property and reinitializes again, so tests that run later get
 * the default trace settings.
 */
package candle.kjr.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TraceSwitchTest {

	/** kjr.trace switched on for one unit traces its entries and exits, and no other unit's. */
	@Test
	public void tracingOneUnitPrintsItsEntryAndExit() {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setProperty(Client.TRACE_PROP, "TraceProbe=Flow");
		try {
			System.setErr(new PrintStream(buf, true));
			Client.initialize(null);
			// exitFunction returns its argument, so the assertion gets 5 back; the exit line
			// reports it as "(int) 5".
			assertEquals(5, new Unit("TraceProbe", "probe", "1").entry(entryOf.Public, "run()").exitFunction(5));
			new Unit("OtherProbe", "probe", "1").entry(entryOf.Public, "run()").exit();
		} finally {
			System.setErr(err);
			System.clearProperty(Client.TRACE_PROP);
			Client.initialize(null);
		}
		String out = buf.toString();
		assertTrue(out, out.contains("probe.TraceProbe.run() Entry"));
		assertTrue(out, out.contains("probe.TraceProbe.run() Exit (int) 5"));
		// Exactly two lines means the OtherProbe unit printed nothing.
		assertEquals(out, 2, out.split("\n").length);
	}
}
