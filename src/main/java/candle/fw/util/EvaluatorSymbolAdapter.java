package candle.fw.util;

/**
 * Resolves the symbols (attribute or property names) of an expression while it is evaluated.
 */
public interface EvaluatorSymbolAdapter {
	Object getValue(String symbol);

	void setValue(String symbol, Object value);

	/** The class of the symbol's value, or null when the symbol can't be resolved. */
	Class getType(String symbol);
}
