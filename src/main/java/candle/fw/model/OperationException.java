package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * An operation could not be carried out.
 */
public class OperationException extends Exception {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * No message, so getMessage returns null.
	 */
	public OperationException() {
		super();
	}

	public OperationException(String message) {
		super(message);
	}
}
