package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * Told how an {@link Operation} ended: completed, failed, canceled, or a status on the way.
 */
public interface OperationObserver {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public void operationCompleted(Operation op);
	public void operationFailed(Operation op);
	public void operationCanceled(Operation op);
	/**
	 * A status report comes while the operation is still running, not at its end.
	 */
	public void operationStatus(Operation op);
}
