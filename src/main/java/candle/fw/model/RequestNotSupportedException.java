package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * No registered {@link RequestExemplar} makes a request of the type asked for.
 */
public class RequestNotSupportedException extends OperationException {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Thrown by RequestFactory with the request type and operation as its message.
	 */
	public RequestNotSupportedException(String message) {
		super(message);
	}
}
