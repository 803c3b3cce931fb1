package candle.kjr.util;

/**
 * An object that stands for another one, which getObject hands out.
 */
public interface ObjectWrapper {
	/**
	 * Returns the object this one stands for.
	 */
	Object getObject();
}
