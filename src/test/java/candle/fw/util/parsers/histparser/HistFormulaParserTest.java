/*
 * Turns compact filter text back into situation formulas with HistFormulaParser.parse. Column
 * names are resolved through Attributes, which is registered with RequestFactory and answers
 * ATTRIBUTE_TYPE requests for the group Sys. The tests check that the expanded text feeds
 * SituationFormula, which error code each bad input raises, and that an AND after an OR keeps
 * equal comparisons from merging into an *IN list.
 */
package candle.fw.util.parsers.histparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestExemplar;
import candle.fw.model.RequestFactory;
import candle.fw.util.HistConfigParseException;
import candle.fw.util.SituationFormula;

import org.junit.Test;

public class HistFormulaParserTest {

	/** Serves the attributes of the group "Sys" (and no other), as the portal server does for ATTRIBUTE_TYPE. */
	static class Attributes implements RequestExemplar {
		/**
		 * The attribute definitions, in the order define adds them; executeRequest filters them
		 * per request.
		 */
		final PBasedArray defs = new PBasedArray();

		/**
		 * CPU maps to column CPU_PCT with type 2 and scale 1; Host maps to HOSTNAME with type 4
		 * and scale 0.
		 */
		Attributes() {
			define("CPU", "CPU_PCT", 2, 1);
			define("Host", "HOSTNAME", 4, 0);
		}

		void define(String name, String column, long type, long scale) {
			PBasedModel d = new PBasedModel();
			// The id is table.column, for example "SYSTAB.CPU_PCT".
			d.putProperty("-1020", "SYSTAB." + column);
			d.putProperty("-1022", name);
			d.putProperty("-16000", "Sys");
			d.putProperty("-16002", "SYSTAB");
			d.putProperty("-16003", column);
			d.putProperty("-16005", new Long(type));
			d.putProperty("-16016", new Long(scale));
			defs.add(d);
		}

		public PBasedRequest makeRequest(String type, int op, String objectType, Object id, String criteria) {
			return makeRequest(type, op, objectType, id, criteria, null);
		}

		public PBasedRequest makeRequest(String type, int op, String objectType, Object id, String criteria, PBased c) {
			// Claims only ATTRIBUTE_TYPE requests whose id starts with "Sys"; for anything else it
			// returns null.
			boolean ours = "ATTRIBUTE_TYPE".equals(type) && String.valueOf(id).startsWith("Sys");
			return ours ? new PBasedRequest(type, op, objectType, id, this, criteria) : null;
		}

		public void executeRequest(PBasedRequest request, PBased context) {
			PBasedModel result = new PBasedModel();
			PBasedArray found = new PBasedArray();
			for (int i = 0; i < defs.size(); i++) {
				PBased d = (PBased) defs.at(i);
				// The id "Sys" selects every definition, while "Sys.Host" selects only the one
				// whose -1022 name is Host; the matches go into the result under -21500.
				if (request.getObjectID().equals("Sys") || request.getObjectID().equals("Sys." + d.getProperty("-1022")))
					found.add(d);
			}
			result.putProperty("-21500", found);
			request.setResult(result);
		}

		public void requestDestroyed(PBasedRequest request) {
		}

		public void requestCopied(PBasedRequest request) {
		}
	}

	@Test
	public void compactFilterBecomesSituationFormula() throws Exception {
		RequestFactory.registerExemplar(new Attributes());
		String expanded = HistFormulaParser.parse(
			"(((CPU_PCT>=905 AND SUBSTR(HOSTNAME,3,6)='server' AND STRSCAN(HOSTNAME,'07')=0)OR(HOSTNAME=N'a' OR HOSTNAME='b')))", "Sys");
		assertEquals("*IF *VALUE Sys.CPU *GE 90.5 *AND *STR Sys.Host *EQ 4,'server' *AND *SCAN Sys.Host *NE '07'"
			+ " *OR *VALUE Sys.Host *IN ('a','b')", expanded);
		SituationFormula formula = new SituationFormula("HistoryTemp", expanded);
		// The formula gives two entries from formLogicArray and four distinct predicates: CPU *GE,
		// the *STR, the *SCAN and the *IN.
		assertEquals(2, formula.formLogicArray().size());
		assertEquals(4, formula.uniquePredicateCount());

		// In order: a comparison with no right side, a column that Sys does not have, and a
		// function the parser does not accept.
		String[] bad = { "((CPU_PCT>)", "((DISK=1))", "((LEN(HOSTNAME)=2))" };
		int[] codes = { HistConfigParseException.GENERIC_PARSE_ERROR, HistConfigParseException.INVALID_ATTRIBUTE_TABLE_COMBO,
			HistConfigParseException.UNSUPPORTED_FUNCTION };
		for (int i = 0; i < bad.length; i++)
			try {
				HistFormulaParser.parse(bad[i], "Sys");
				fail(bad[i]);
			} catch (HistConfigParseException e) {
				assertEquals(bad[i], codes[i], e.getErrorCode());
			}
	}

	@Test
	public void andAfterOrIsNoInList() throws Exception {
		RequestFactory.registerExemplar(new Attributes());
		// Because 'b' is ANDed with 'c', the two Host equalities on either side of the OR are not
		// merged into an *IN list.
		assertEquals("*IF *VALUE Sys.Host *EQ 'a' *OR *VALUE Sys.Host *EQ 'b' *AND *VALUE Sys.Host *EQ 'c'",
			HistFormulaParser.parse("HOSTNAME='a' OR HOSTNAME='b' AND HOSTNAME='c'", "Sys"));
	}
}
