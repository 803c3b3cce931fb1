package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TerminalScriptTest {
	/** A script fits the terminals of its emulation, whatever their size; one of no type fits all. */
	@Test
	public void fitsTerminalsOfItsEmulation() {
		TerminalScript script = new TerminalScript();
		// A new script has no terminal type yet, so it accepts a terminal of any emulation.
		assertTrue(script.compatibleTerminalType("IBM 5250 (24x80)"));
		script.setScriptTerminalType("IBM 3270 (24x80)");
		// Only the emulation counts, not the size in parentheses: a 43x80 3270 fits a 24x80 3270
		// script.
		assertTrue(script.compatibleTerminalType("IBM 3270 (43x80)"));
		assertFalse(script.compatibleTerminalType("IBM 5250 (24x80)"));
		assertFalse(script.compatibleTerminalType("IBM VT100 (24x80)"));
	}

	/** A recording's text: its commands, then the keys typed since the last one sent. */
	@Test
	public void recordingEndsWithTheTextTypedLast() {
		TerminalScript script = new TerminalScript();
		// trimBlanks drops only the trailing blanks; the two leading ones stay, as the expected
		// text shows.
		script.cmdList.addElement("SetString(\"" + script.trimBlanks("  LOGON   ") + "\",1,1);");
		script.inpBuff.append("ops1[tab]");
		// The pending keys come last, as a SetString with no row or column.
		assertEquals("SetString(\"  LOGON\",1,1);\nSetString(\"ops1[tab]\");\n", script.recordedText());
	}

	/** Typed quotes and backslashes are recorded escaped, so the script gives back the very text typed. */
	@Test
	public void recordingEscapesQuotesTyped() {
		TerminalScript script = new TerminalScript();
		script.inpBuff.append("say \"hi\" in c:\\tmp");
		assertEquals("SetString(\"say \\\"hi\\\" in c:\\\\tmp\");\n", script.recordedText());
	}
}
