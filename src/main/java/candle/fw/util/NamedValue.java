package candle.fw.util;

/**
 * Values reached by name.
 */
public interface NamedValue {
	Object getValue(String name);
	/**
	 * The caller chooses whether to resolve; what resolving does is up to the implementation.
	 */
	Object getValue(String name, boolean resolve);
	Object putValue(String name, Object value);
}
