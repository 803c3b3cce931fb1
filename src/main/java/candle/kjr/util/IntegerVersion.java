package candle.kjr.util;

import candle.kjr.JR_Globals;

/**
 * A version held as an integer, for example 100.
 */
public class IntegerVersion implements Versioned {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private final Integer version;

	public IntegerVersion(int version) {
		this.version = Integer.valueOf(version);
	}

	public Object getVersion() {
		return version;
	}

	/** Compares with an Integer, a number string or another IntegerVersion. */
	public int compareVersion(Object passed) {
		// Another IntegerVersion is compared through its int value.
		if (passed instanceof IntegerVersion)
			passed = ((IntegerVersion) passed).version;
		// A string that is not a number throws NumberFormatException. A wider Number is cut down
		// by intValue.
		int other = passed instanceof Number ? ((Number) passed).intValue() : Integer.parseInt(passed.toString().trim());
		return Integer.compare(version.intValue(), other);
	}
}
