package candle.kjr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class StringUtilityTest {

	/** main with labels truncates them to cnp.view.maxLabelSize, keeping where similar ones differ. */
	@Test
	public void mainTruncatesItsArguments() throws Exception {
		// A separate JVM applies the -D setting from startup and leaves this JVM's properties
		// untouched.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), "-Dcnp.view.maxLabelSize=20", StringUtility.class.getName(),
				"ANOTHER_EXCESSIVELY_LONG_EVENT_CLASS_NAME_C_CONTAINING", "ANOTHER_EXCESSIVELY_LONG_EVENT_CLASS_NAME_J_CONTAINING",
				"short").redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("truncating to length=20"));
		// 6 + 3 + 8 + 3 makes 20. Each label keeps its head and the part where the two differ.
		assertTrue(out, out.contains("truncation:  ANOTHE...C_CONTAI..."));
		assertTrue(out, out.contains("truncation:  ANOTHE...J_CONTAI..."));
		// A label within the limit comes back unchanged.
		assertTrue(out, out.contains("truncation:  short"));
	}

	/** Without arguments main checks its samples at every length up to 48 and throws on a wrong one. */
	@Test
	public void mainSamplesKeepTheirLengths() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(buf));
			StringUtility.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("running test #3"));
	}

	/** A single label longer than a length of 1..3 becomes that much of the ellipsis, as in an array. */
	@Test
	public void shortLengthGivesPartOfTheEllipsis() {
		// Length 2 gives the first two dots of the ellipsis.
		assertEquals("..", StringUtility.truncate("abcdef", 2));
	}
}
