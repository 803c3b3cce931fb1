package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * The method is part of a contract the class does not fulfil.
 */
public class MethodNotSupportedException extends RuntimeException {
	/**
	 * Unchecked, so a method can throw it without declaring it.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
