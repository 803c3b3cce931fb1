package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * An operation failed; it may carry the exception that made it fail.
 */
public class FailedOperationException extends RuntimeException {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public FailedOperationException() {
	}

	public FailedOperationException(String message) {
		super(message);
	}

	public FailedOperationException(String message, Exception originating) {
		super(message, originating);
	}

	/**
	 * Null when the exception was built without an originating exception.
	 */
	public Exception getOriginatingException() {
		return (Exception) getCause();
	}
}
