package candle.fw.pres;

/**
 * Shows the status of a long operation: a resource id, a text or a number.
 */
public interface StatusReporter {
	void reportStatus(ResID rid);

	void reportStatus(String text);

	/**
	 * The interface fixes no range or meaning for the int status.
	 */
	void reportStatus(int status);
}
