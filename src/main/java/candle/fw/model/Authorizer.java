package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.FailedOperationException;

import java.awt.Component;
import java.net.ConnectException;

/**
 * Logs a user on: the context object carries the user id ("-1020") and password; the answer is
 * the authorized model. A refused logon throws SecurityException.
 */
public interface Authorizer {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * All three overloads declare the same four exceptions, so a caller that switches between them
	 * needs no change to its error handling.
	 */
	public Object authorize(Object contextObj)
		throws SecurityException, FailedOperationException, ConnectException, PBasedException;

	public Object authorize(Object contextObj, Component parentFrame)
		throws SecurityException, FailedOperationException, ConnectException, PBasedException;

	public Object authorize(Object contextObj, Component parentFrame, boolean synchEdits)
		throws SecurityException, FailedOperationException, ConnectException, PBasedException;
}
