/*
 * Provides a time-window test for situation expressions. The Mapper validates argument text of the
 * form start,end,span, with two optional quoted timestamps and an optional integer. It returns
 * valid text unchanged or throws IllegalArgumentException, and renders a predicate as
 * TIMESPAN(pred,args) op 1. The Evaluator decides whether an event time falls between the given
 * timestamps or within a span of seconds ending now. The Editor returns the pane text untouched
 * and builds its component reflectively from the inputs.
 */
package candle.fw.functions;

import candle.fw.FW_Utility;
import candle.fw.util.Functor;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.text.JTextComponent;

public class TimeSpanFunctor extends AbstractFunctor {
	static Unit unit = null;

	static {
		unit = new Unit("TimeSpanFunctor", "candle.fw.functions",
				"1.4");

	}

	public static class Editor implements FunctorEditor.Editor {
		public String toExpressionString(JTextComponent pane) {
			Function fn = unit.entry(entryOf.Public, "toExpressionString()");
			String result = pane.getText();
			return (String) fn.exitFunction(result);
		}

		public JTextComponent getEditorComponent(Sequence inputs) {
			Function fn = unit.entry(entryOf.Public,
					"getEditorComponent( Sequence )");
			JTextComponent jtc = null;
			try {
				Class c = Class
						.forName("candle.fw.pres.dialogs.TimeSpanTextComponent");
				// Needs a public constructor taking a Sequence; on any failure null is returned,
				// and the error is printed only when error tracing is on.
				jtc = (JTextComponent) c.getConstructor(Sequence.class).newInstance(inputs);

			} catch (Exception e) {
				if (fn.isTracing(classOf.Error)) {
					fn.print("EXCEPTION: Unable to create TimeSpanTextComponent : "
							+ e.toString());
				}
			}
			return ((JTextComponent) fn.exitFunction(jtc));
		}
	}

	public static class Mapper implements FunctorEditor.PredicateMapper {
		public String mapPredicateValueToArgument(AbstractFunctor basefn,
				String predVal) {
			return (this.validateTSDString(predVal));
		}

		public String mapFunctionArgumentToPredicate(AbstractFunctor basefn,
				String fnArg) {
			return (this.validateTSDString(fnArg));
		}

		public String mapPredicateToSQL(AbstractFunctor baseFn,
				String predVal, String op, String argval) {
			StringBuffer sqlBuff;
			// an empty start or end is written '' (the evaluator takes no empty argument)
			String arg = mapPredicateValueToArgument(baseFn, argval).trim().replaceAll("(?<=^|,)(?=,)", "''");

			// For example, the argument ",,60" becomes "'','',60", so with predVal P and op EQ the
			// result is "TIMESPAN(P,'','',60) EQ 1".
			sqlBuff = new StringBuffer("TIMESPAN(");
			sqlBuff.append(predVal);
			sqlBuff.append(",");
			sqlBuff.append(arg);

			sqlBuff.append(") ");
			sqlBuff.append(op);
			sqlBuff.append(" 1");
			return (sqlBuff.toString());
		}

		// Validate TimeSpan Functor String
		private String validateTSDString(String predVal) {
			// Fields are counted by the comma delimiters the tokenizer returns. An empty field
			// keeps its "" slot and is skipped during validation, and tokenizing stops after a
			// third comma.
			String dataString = predVal.trim();
			int tokenCntr = 0;
			String[] tokenStr = { "", "", "" };

			if ((dataString != null) && !dataString.equals("")) {
				StringTokenizer tokenizer = new StringTokenizer(dataString,
						",", true);

				while (tokenizer.hasMoreElements() && (tokenCntr <= 2)) {
					String token = tokenizer.nextToken();

					if (token.equals(",")) {
						tokenCntr++;
						continue;
					} else {
						tokenStr[tokenCntr] = token;
					}
				}
			}

			// now validate the values
			try {
				// One leading and one trailing single quote are removed only for parsing; the
				// trimmed input is returned with its quotes intact.
				String timeStr = tokenStr[0];

				if (timeStr.length() > 0) {
					if (timeStr.startsWith("'")) {
						timeStr = timeStr.substring(1);
					}

					if (timeStr.endsWith("'")) {
						timeStr = timeStr.substring(0, timeStr.length() - 1);
					}

					FW_Utility.toDate(timeStr);
				}

				timeStr = tokenStr[1];
				if (timeStr.length() > 0) {
					if (timeStr.startsWith("'")) {
						timeStr = timeStr.substring(1);
					}

					if (timeStr.endsWith("'")) {
						timeStr = timeStr.substring(0, timeStr.length() - 1);
					}

					FW_Utility.toDate(timeStr);
				}

				// validate span as an integer
				if (tokenStr[2].length() > 0) {
					Integer.valueOf(tokenStr[2]);
				}

				return (dataString);

			} catch (Exception e) {
				throw new IllegalArgumentException("Invalid timespan arg: "
						+ dataString);
			}
		}
	}

	public static class Evaluator implements Functor.Evaluator {
		public Object execute(Object oCtx) {
			if ((oCtx != null) && (oCtx.getClass().isArray())) {
				Object[] values = (Object[]) oCtx;
				int len = values.length;

				// Other array lengths fall through to the IllegalArgumentException at the end,
				// while elements of the wrong type make the test false.
				if (len == 4) {
					Date eventTime;
					String startTimeStamp;
					String endTimeStamp;
					int spanInSecs;

					try {
						eventTime = values[0] instanceof Date ? (Date) values[0] : FW_Utility.toDate(values[0].toString());
						startTimeStamp = (String) values[1];
						endTimeStamp = (String) values[2];
						spanInSecs = ((Number) values[3]).intValue();
					} catch (Exception e) {
						return Boolean.FALSE;
					}

					Date endTime;
					Date startTime = null;

					// A zero span uses the two timestamps, each of which defaults to the current
					// time when null; any other span builds a window that ends now.
					if (spanInSecs == 0) { // we use start/end timestamps

						if (startTimeStamp != null) {
							startTime = FW_Utility.calendarFromCTTimeStamp(
									startTimeStamp, false).getTime();
						} else {
							startTime = Calendar.getInstance().getTime();
						}

						if (endTimeStamp != null) {
							endTime = FW_Utility.calendarFromCTTimeStamp(
									endTimeStamp, false).getTime();
						} else {
							endTime = Calendar.getInstance().getTime();
						}
					} else { // we use span

						endTime = Calendar.getInstance().getTime();
						startTime = new Date();
						// A span of 60 gives a window from 60000 ms ago up to now.
						startTime.setTime(endTime.getTime() - (spanInSecs * 1000L));
					}

					// Both bounds are exclusive, so an event exactly at the start or end time is
					// outside the window.
					if (eventTime.after(startTime) && eventTime.before(endTime)) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}

				}
			} else {
				throw new IllegalArgumentException();
			}
			throw new IllegalArgumentException();
		}
	}
}
