/*
 * Tests TEPParseEvaluator.EvaluateFilterExpression against one shared attribute row. Function
 * definitions come from a RequestExemplar that is registered once, before any test runs. Functors
 * answers FUNCTOR requests from an in-memory list, Row resolves #'name' symbols to the values that
 * register puts in it, and eval hands each expression and the row to the evaluator. The tests
 * cover function calls, unary minus, IN lists, precedence and associativity, and which malformed
 * or failing expressions raise ParserException.
 */
package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestException;
import candle.fw.model.RequestExemplar;
import candle.fw.model.RequestFactory;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class TEPParseEvaluatorTest {

	/** Serves functor definitions, as the portal server does for FUNCTOR requests. */
	static class Functors implements RequestExemplar {
		/**
		 * Holds every definition in the order define adds them; executeRequest searches it by id
		 * and returns it whole when the id is empty.
		 */
		final PBasedArray all = new PBasedArray();

		/**
		 * The functor and evaluator names get the prefix candle.fw.functions., so
		 * "SubstrFunctor$Evaluator" names a nested class in that package; params gives one class
		 * name per parameter.
		 */
		void define(String id, String functor, String evaluator, String ret, String[] params) {
			PBasedModel def = new PBasedModel();
			// executeRequest compares this property with the request's object id.
			def.putProperty("-1020", id);
			def.putProperty("-1021", "candle.fw.functions." + functor);
			def.putProperty("-17504", "candle.fw.functions." + evaluator);
			def.putProperty("-17502", ret);
			def.putProperty("-17501", params);
			all.add(def);
		}

		public PBasedRequest makeRequest(String type, int op, String objectType, Object id, String criteria) {
			return makeRequest(type, op, objectType, id, criteria, null);
		}

		public PBasedRequest makeRequest(String type, int op, String objectType, Object id, String criteria, PBased c) {
			// Creates requests only for the FUNCTOR type and returns null for any other type.
			return "FUNCTOR".equals(type) ? new PBasedRequest(type, op, objectType, id, this, criteria) : null;
		}

		public void executeRequest(PBasedRequest request, PBased context) throws RequestException {
			// With a non-empty id, the first definition whose -1020 equals it becomes the result,
			// so "Q" yields the second definition; no match throws RequestException with code 1.
			// With an empty id the loop never runs and the whole array is returned.
			Object id = request.getObjectID();
			for (int i = 0; !"".equals(id) && i < all.size(); i++)
				if (((PBased) all.at(i)).getProperty("-1020").equals(id)) {
					request.setResult(all.at(i));
					return;
				}
			if (!"".equals(id))
				throw new RequestException(request, 1);
			request.setResult(all);
		}

		public void requestDestroyed(PBasedRequest request) {
		}

		public void requestCopied(PBasedRequest request) {
		}
	}

	/** A row of attribute values, resolved as the threshold and context pool adapters do. */
	static class Row extends Hashtable implements EvaluatorSymbolAdapter {
		/**
		 * A symbol may arrive quoted: a leading apostrophe drops the first and last characters, so
		 * "'T.HOST'" looks up "T.HOST".
		 */
		public Object getValue(String symbol) {
			return get(symbol.startsWith("'") ? symbol.substring(1, symbol.length() - 1) : symbol);
		}

		/**
		 * Writes are ignored, so the row keeps exactly what register put in it.
		 */
		public void setValue(String symbol, Object value) {
		}

		/**
		 * The type is the class of the current value, or null when the symbol has no value.
		 */
		public Class getType(String symbol) {
			Object v = getValue(symbol);
			return v == null ? null : v.getClass();
		}
	}

	static final Row row = new Row();

	/**
	 * Runs once before all tests. It registers the definitions with RequestFactory and fills the
	 * shared row; T.CPU is a Long, so arithmetic on it compares against Long results.
	 */
	@BeforeClass
	public static void register() {
		Functors f = new Functors();
		String obj = "java.lang.Object", num = "java.lang.Number", var = "candle.fw.util.VarParm";
		f.define("STR", "SubstrFunctor", "SubstrFunctor$Evaluator", "java.lang.String", new String[] { obj, num, var });
		f.define("Q", "QuoteFunctor", "QuoteFunctor$Evaluator", "java.lang.String", new String[] { obj, var });
		f.define("BETWEEN", "BetweenFunctor", "BetweenFunctor$Evaluator", "java.lang.Boolean", new String[] { num, num, num, "java.lang.Boolean" });
		f.define("SCAN", "StringScan", "StringScan$Evaluator", "java.lang.Boolean", new String[] { obj, var });
		f.define("ISNULL", "IsNullFunctor", "IsNullFunctor$Evaluator", "java.lang.Boolean", new String[] { obj });
		RequestFactory.registerExemplar(f);
		row.put("T.HOST", "db-server-07");
		row.put("T.CPU", new Long(93));
		row.put("T.QUOTE", "'");
	}

	static Object eval(String expression) throws ParserException {
		return TEPParseEvaluator.EvaluateFilterExpression(expression, row);
	}

	@Test
	public void functionsEvaluateAgainstRow() throws Exception {
		// STR counts from 1: position 4 of "db-server-07" is 's', and 6 characters give "server".
		// Q wraps it as "[server]". BETWEEN(93, 95, 90, FALSE) holds even though the bounds are
		// given high first, so the result is "hot".
		assertEquals("[server] hot", eval("Q(STR(#'T.HOST', 4, 6), '[') + ' ' + (BETWEEN(#'T.CPU', 95, 90, FALSE) ? 'hot' : 'ok')"));
		assertEquals(Boolean.TRUE, eval("SCAN(#'T.HOST', 'server') AND NOT ISNULL(#'T.CPU') AND #'T.CPU' *IN (90, 93)"));
		assertEquals(Boolean.FALSE, eval("ISNULL(TRUE) OR ISNULL(FALSE)"));
	}

	@Test
	public void unaryOperandsAreResolvedAndEmptyListItemsDoNotMatch() throws Exception {
		assertEquals(new Long(-93), eval("-#'T.CPU'"));
		// Neither the empty item nor T.QUOTE's lone apostrophe equals "db-server-07", so the
		// result is FALSE rather than an error.
		assertEquals(Boolean.FALSE, eval("#'T.HOST' IN ('', #'T.QUOTE')"));
	}

	@Test
	public void malformedExpressionRaisesParserError() {
		// Each case is cut off or misplaced: an unclosed argument list, a doubled operator, an
		// open parenthesis, an open quote, a '?' without ':', and IN without a list.
		String[] bad = { "STR(#'T.HOST', 4,", "#'T.CPU' > > 5", "(1 + 2", "'open", "1 ? 2", "#'T.CPU' IN 93" };
		for (int i = 0; i < bad.length; i++)
			try {
				eval(bad[i]);
				fail(bad[i]);
			} catch (ParserException expected) {
			}
	}

	@Test
	public void precedenceAndAssociativity() throws Exception {
		// 4 ^ 2 = 16, then 3 * 16 = 48, then 2 + 48 = 50, so ^ binds tighter than *, which binds
		// tighter than +.
		assertEquals(new Long(50), eval("2 + 3 * 4 ^ 2"));
		assertEquals(new Long(3), eval("10 - 4 - 3"));
		// Right-associative: 3 ^ 2 = 9 is taken first, then 2 ^ 9 = 512 (left to right would give
		// 64).
		assertEquals(new Long(512), eval("2 ^ 3 ^ 2"));
		assertEquals(new Long(-5), eval("-(2 + 3)"));
		assertEquals(Boolean.TRUE, eval("TRUE OR FALSE AND FALSE"));
		assertEquals(Boolean.TRUE, eval("1 + 2 == 3 AND 4 < 5"));
		assertEquals("cd", eval("STR('abcdef', 1 + 1 * 2, 1 + 1)"));
		// A semicolon separates statements, and the value of the last one is the result: 4 * 2 + 1
		// = 9.
		assertEquals(new Long(9), eval("x = 4; x * 2 + 1"));
	}

	@Test
	public void evaluationErrorsAreParserErrors() {
		// These parse but fail when evaluated: an unknown function, too few arguments, a string
		// minus a number, and division by zero.
		String[] bad = { "NOSUCH(1)", "STR('abc')", "'a' - 1", "5 / (3 - 3)" };
		for (int i = 0; i < bad.length; i++)
			try {
				eval(bad[i]);
				fail(bad[i]);
			} catch (ParserException expected) {
			}
	}
}
