package candle.kjr.util;

/**
 * Thrown for text that is no affinity string.
 */
public class AffinityException extends Exception {

	/**
	 * The message is passed unchanged to Exception as the exception's detail message.
	 */
	public AffinityException(String message) {
		super(message);
	}
}
