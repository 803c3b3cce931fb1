package candle.fw.util.parsers;

/**
 * A parser that supplies the precedence table of its operators, indexed by token type.
 */
public interface ParserProvider {
	/**
	 * Callers index the returned array directly by token type.
	 */
	public PrecedenceEntry[] getPrecedenceTable();
}
