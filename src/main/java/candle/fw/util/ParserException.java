package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * An expression could not be parsed or evaluated.
 */
public class ParserException extends Exception {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Checked: callers must catch or declare it. It carries only a message.
	 */
	public ParserException(String message) {
		super(message);
	}
}
