package candle.kjr.util;

/**
 * An object with a version that can be compared with another version.
 */
public interface Versioned {
	/**
	 * The version compareVersion works on; its type is left to the implementer.
	 */
	Object getVersion();

	/** Less than, equal to or greater than zero as this version is below, at or above passed. */
	int compareVersion(Object passed);
}
