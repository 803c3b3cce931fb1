package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.ForwardIterator;

/**
 * A filter expression (the text of an ExpressionDefinition): evaluate keeps the rows of a table
 * for which it holds, its symbols ("#'Group.Attribute'") naming the cells of the row.
 */
public class Expression {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("Expression", "candle.fw.util", "1.0");

	private final String text;

	public Expression(String text) {
		this.text = text;
	}

	/** Adds to out each row of in for which the expression holds; fails on an expression in error. */
	public void evaluate(final NamedValueContainer in, NamedValueContainer out, FunctorAccessor functions)
		throws FailedOperationException {
		Function f = unit.entry(entryOf.Public, "evaluate(NamedValueContainer,NamedValueContainer,FunctorAccessor)");
		for (final ForwardIterator row = in.start(); !row.atEnd(); row.advance()) {
			try {
				if (TEPParseEvaluator.boolResult(TEPParseEvaluator.EvaluateFilterExpression(text, new Symbols() {
					Object value(String name) {
						return in.getValue(name, row);
					}
				})))
					out.add(row.get());
			} catch (ParserException e) {
				if (f.isTracing(classOf.Error))
					f.print("Expression " + text + " failed: " + e.getMessage());
				throw new FailedOperationException(e.getMessage(), e);
			}
		}
		f.exit();
	}

	/**
	 * Checks that the text parses and evaluates on a row of the attributes (the columns of the
	 * table), each symbol naming one of them; throws ParserException when not.
	 */
	public static void validate(PBasedTable attributes, String text, FunctorAccessor functions) throws ParserException {
		final PBasedTable sample = new PBasedTable(attributes.getColumns());
		final StringBuffer unknown = new StringBuffer();
		TEPParseEvaluator.EvaluateFilterExpression(text, new Symbols() {
			Object value(String name) {
				try {
					// the type of the values named: 1 for a number (no division by zero), else ""
					return Number.class.isAssignableFrom(sample.getType(name)) ? (Object) new Long(1) : "";
				} catch (FailedOperationException e) {
					unknown.append(' ').append(name);
					return "";
				}
			}
		});
		if (unknown.length() > 0)
			throw new ParserException("Unknown attribute:" + unknown);
	}

	/**
	 * The value of a symbol for the evaluator: text that is a whole number or a decimal becomes a
	 * Long or a Double, no value an empty string; any other value is given as it is.
	 */
	public static Object getObjectValue(Object value, String symbol) {
		if (value == null)
			return "";
		if (value instanceof String)
			try {
				return new Long((String) value);
			} catch (NumberFormatException notWhole) {
				try {
					return new Double((String) value);
				} catch (NumberFormatException notNumber) {
				}
			}
		return value;
	}

	/** Resolves the evaluator's symbols (quoted or not) to the values of a row, *TIME to the current time; unknown ones fail. */
	abstract static class Symbols implements EvaluatorSymbolAdapter {
		abstract Object value(String name);

		public Object getValue(String symbol) {
			String name = symbol.startsWith("'") ? symbol.substring(1, symbol.length() - 1) : symbol;
			if (name.equals("*TIME")) // the current time (MKTIME's "#'*TIME'")
				return new java.util.Date();
			Object v = value(name);
			return getObjectValue(v, name);
		}

		public void setValue(String symbol, Object value) {
		}

		public Class getType(String symbol) {
			Object v = getValue(symbol);
			return v.getClass();
		}
	}

	public String toString() {
		return text;
	}

	public boolean equals(Object o) {
		return o instanceof Expression && text.equals(((Expression) o).text);
	}

	public int hashCode() {
		return text.hashCode();
	}
}
