/*
 * Converts a situation formula to HistConfigHelper's compact syntax and back, with
 * HistFormulaParserTest.Attributes as the attribute source. It then checks the error codes for
 * values the compact form rejects and for a table outside the served group.
 */
package candle.fw.util.parsers.histparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.model.PBased;
import candle.fw.model.RequestFactory;
import candle.fw.pres.dialogs.HistConfigHelper;
import candle.fw.util.HistConfigParseException;

import org.junit.Test;

/** A collection filter's formula to its compact (SQL) form and back, and the values the compact form refuses. */
public class HistFilterCompactFormTest {

	@Test
	public void formulaToCompactFormAndBack() throws Exception {
		HistFormulaParserTest.Attributes attributes = new HistFormulaParserTest.Attributes();
		// Sets -16006 to 8 on each definition, a property Attributes does not set itself, before
		// registering them.
		for (int i = 0; i < attributes.defs.size(); i++)
			((candle.fw.model.PBasedModel) attributes.defs.at(i)).putProperty("-16006", new Long(8));
		RequestFactory.registerExemplar(attributes);
		String formula = "*IF *VALUE Sys.CPU *GE 90.5 *AND *VALUE Sys.Host *EQ 'a' *OR *SCAN Sys.Host *NE 'x'";
		String compact = HistConfigHelper.getCompactSyntax("SYSTAB", HistConfigHelper.beautifyExpandedSyntax(formula), "SYSTAB");
		// CPU has scale 1, so 90.5 becomes 905; *SCAN ... *NE becomes STRSCAN(...)=0; the group
		// name Sys is replaced by the table SYSTAB.
		assertEquals("(((CPU_PCT>=905 AND HOSTNAME='a')OR(STRSCAN(HOSTNAME,'x')=0)))", compact);
		assertEquals(formula, HistConfigHelper.getExpandedSyntax("Sys", compact));

		// The codes pair up by index: a doubled quote, a nine-character string, and a *STR start
		// of 8.
		String[] bad = { "*IF *VALUE Sys.Host *EQ 'a''b'", "*IF *VALUE Sys.Host *EQ 'abcdefghi'", "*IF *STR Sys.Host *EQ 8,'ab'" };
		int[] codes = { HistConfigParseException.EXTRA_QUOTE_DETECTED, HistConfigParseException.STRING_VALUE_TOO_LONG,
			HistConfigParseException.INVALID_SUBSTR_START_VALUE };
		for (int i = 0; i < bad.length; i++)
			try {
				HistConfigHelper.getCompactSyntax("SYSTAB", bad[i], "SYSTAB");
				fail(bad[i]);
			} catch (HistConfigParseException e) {
				assertEquals(bad[i], codes[i], e.getErrorCode());
			}
		try {
			// Attributes serves only ids starting with "Sys", so the table OTHER has no
			// attributes.
			HistConfigHelper.getCompactSyntax("OTHER", formula, "OTHER");
			fail("another group");
		} catch (HistConfigParseException e) {
			assertEquals(HistConfigParseException.INVALID_GROUPS_DETECTED, e.getErrorCode());
		}
	}
}
