/*
 * Provides a substring function for situation expressions through three nested classes. The Mapper
 * converts between the editor's "start,string" argument text and predicate form, and renders a
 * predicate as an STR(...) call. The Evaluator computes the substring at run time. The Editor
 * builds its text component reflectively and passes the pane text through a fresh Mapper. Methods
 * that trace pair unit.entry with exitFunction on the shared static unit.
 */
package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.ExpressionHelper;
import candle.fw.util.Functor;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import javax.swing.text.JTextComponent;

public class SubstrFunctor extends AbstractSituationFunctor implements FunctorEditor {
	public static final String copyright = FW_Globals.IBMCopyright;

	static Unit unit = null;

	static {
		unit = new Unit("SubstrFunctor", "candle.fw.functions",
				"1.5");

	}

	public static class Mapper extends AbstractFunctor.Mapper {
		public String mapPredicateValueToArgument(AbstractFunctor basefn,
				String predVal) {
			Function fn = unit.entry(entryOf.Public,
					"mapPredicateValueToArgument(AbstractFunctor,String)");
			return (String) fn.exitFunction(super.mapPredicateValueToArgument(
					basefn, predVal));
		}

		public String mapFunctionArgumentToPredicate(AbstractFunctor basefn,
				String fnArg) {
			Function fn = unit
					.entry(entryOf.Public,
							"mapFunctionArgumentToPredicate(AbstractFunctor,String)");
			String mappedString = null;

			// A null argument yields null. Otherwise " 3 , abc " splits into start "3" and string
			// "abc" and is rejoined as "3,abc", while "abc" alone comes back as "abc".
			if (fnArg != null) {
				// convert arg to predicate format
				Pair tokens = splitArgument(fnArg);
				String temp = (String) tokens.second;

				if (basefn != null)
					// value may be quoted
					tokens.second = (basefn.quoteIfNeeded(basefn, temp));

				// The "-1" marker from splitArgument means no start position was given, so only
				// the string is returned.
				if (((String) tokens.first).equals("-1")) { // no commas in the
															// string
					mappedString = ((String) tokens.second);
				} else { // rejoin start position + "," + string

					mappedString = ((String) tokens.first) + ","
							+ ((String) tokens.second);
				}
			}
			return ((String) fn.exitFunction(mappedString));
		}

		/**
		 * Builds STR(#pred,start,length,'pred') op value. If argval maps to "2,abc" with predVal
		 * "Name" and op "EQ", the result is "STR(#Name,2,3,'Name') EQ 'abc'".
		 */
		public String mapPredicateToSQL(AbstractFunctor baseFn,
				String predVal, String op, String argval) {
			StringBuffer convArgSB = new StringBuffer();
			boolean predValIsStringTyped = false;
			String convPredVal;
			String stringArg = mapPredicateValueToArgument(baseFn, argval);

			// Convert predicate value to STR datatype
			if (predVal.startsWith("#")) {
				convPredVal = predVal.substring(1, predVal.length());
			} else {
				convPredVal = predVal;
				predVal = "#" + predVal;
			}
			if (convPredVal.startsWith("'") && convPredVal.endsWith("'")) {
				convPredVal = convPredVal
						.substring(1, convPredVal.length() - 1);
			}

			convArgSB.append("STR(");
			convArgSB.append(predVal);
			convArgSB.append(",");

			// No trimming happens here, so spaces after the comma count toward the length; without
			// a comma the start defaults to 1.
			int comma = stringArg.indexOf(',');
			if (comma >= 0) {
				convArgSB.append(stringArg.substring(0, comma));
				stringArg = stringArg.substring(comma + 1);
			} else {
				convArgSB.append("1");
			}
			convArgSB.append(",");

			// Values starting with #, ' or $ are written as-is, and two wrapper characters are
			// left out of their length, so "'abc'" gives 3.
			predValIsStringTyped = !(stringArg.startsWith("#")
					|| stringArg.startsWith("'") || stringArg.startsWith("$"));

			if (predValIsStringTyped) {
				convArgSB.append(stringArg.length());
			} else {
				convArgSB.append(stringArg.length() - 2);
			}
			convArgSB.append(",'");
			convArgSB.append(convPredVal);
			convArgSB.append("') ");
			convArgSB.append(op);
			convArgSB.append(" ");

			StringBuffer convStrArgSB = new StringBuffer();

			if (predValIsStringTyped) {
				convStrArgSB.append("'");
				convStrArgSB.append(stringArg);
				convStrArgSB.append("'");
			} else {
				convStrArgSB.append(stringArg);
			}
			convArgSB.append(convStrArgSB.toString());
			return convArgSB.toString();
		}

		/**
		 * Splits at the first comma into a trimmed (start, string) pair; "-1" marks an absent
		 * start, and for a null argument the string part stays null.
		 */
		private Pair splitArgument(String fnArg) {
			Function fn = unit.entry(entryOf.Public,
					"splitArgument(String)");

			Pair result = new Pair("-1", fnArg);
			if (fnArg != null) {
				// convert arg to predicate format
				result = new Pair();
				int comma = fnArg.indexOf(",");
				if (comma >= 0) {
					result.first = fnArg.substring(0, comma).trim();
					result.second = fnArg.substring(comma + 1)
							.trim();
				} else { // no commas in the string
					result.first = "-1";
					result.second = fnArg.trim();
				}
			}
			return (Pair) fn.exitFunction(result);
		}
	}

	public static class Evaluator implements Functor.Evaluator {
		public Object execute(Object oCtx) {
			Object oResult = "";

			// values holds the source value, a 1-based start, an optional count and an optional
			// format string for the display conversion; other lengths, a non-array or a value with
			// no display string raise IllegalArgumentException.
			if ((oCtx != null) && (oCtx.getClass().isArray())) {
				Object[] values = (Object[]) oCtx;
				int len = values.length;
				String sParm = null;

				if ((len < 2) || (len > 4)) {
					throw new IllegalArgumentException();
				}

				if ((len == 4) && (values[3] instanceof String)) {
					sParm = (String) values[3];
				}

				String val = ExpressionHelper.convertValueToDisplayString(
						sParm, values[0]);
				if (val != null) {
					// The start is made 0-based and clamped at 0, and a start past the end leaves
					// "". For "abcdef", start 2 and count 3 give "bcd"; count 10 is clamped to
					// give "bcdef".
					int start = ((Number) values[1]).intValue() - 1;
					if (start < 0) {
						start = 0;
					}

					if (start < val.length()) {
						int count = 0;
						if (len >= 3) {
							count = ((Number) values[2]).intValue();
						} else {
							count = val.length() - start;
						}
						int end = start + count;
						if (end > val.length()) {
							end = val.length();
						}

						oResult = val.substring(start, end);
					}
				} else {
					throw new IllegalArgumentException();
				}
			} else {
				throw new IllegalArgumentException();
			}
			return oResult;
		}
	}

	public static class Editor implements FunctorEditor.Editor {
		private FunctorEditor.PredicateMapper mapper = null;

		/**
		 * A new Mapper is given a null functor, so the text is split and rejoined without quoting.
		 */
		public String toExpressionString(JTextComponent paramJTextComponent) {
			String predStr;
			this.mapper = new Mapper();
			if (this.mapper != null) {
				predStr = this.mapper.mapFunctionArgumentToPredicate(null,
						paramJTextComponent.getText());
			} else {
				predStr = paramJTextComponent.getText();
			}

			return predStr;
		}

		public void finalize() {
			mapper = null;
		}

		/**
		 * Uses the public no-argument constructor; on any failure null is returned, and the error
		 * is printed only when error tracing is on.
		 */
		public JTextComponent getEditorComponent(Sequence inputs) {
			Function fn = unit.entry(entryOf.Public,
					"getEditorComponent( Sequence )");
			JTextComponent jtc = null;
			try {
				Class c = Class
						.forName("candle.fw.pres.dialogs.SubstrTextComponent");
				jtc = (JTextComponent) c.newInstance();

			} catch (Exception e) {
				if (fn.isTracing(classOf.Error)) {
					fn.print("EXCEPTION: Unable to create SubstrTextComponent : "
							+ e.toString());
				}
			}
			return ((JTextComponent) fn.exitFunction(jtc));
		}
	}
}
