package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * An expression or formula that can't be parsed, found while an edit is applied.
 */
public class ParserErrorException extends RuntimeException {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Unchecked, unlike ParserException, so callers need not declare it.
	 */
	private static final long serialVersionUID = 1L;
}
