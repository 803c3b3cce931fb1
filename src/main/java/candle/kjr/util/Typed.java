package candle.kjr.util;

/**
 * An object that names its own type.
 */
public interface Typed {
	/**
	 * The name of this object's type, as the object itself gives it.
	 */
	String getType();
}
