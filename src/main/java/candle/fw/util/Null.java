package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * The null value of an expression (no value detected); all such values are equal.
 */
public class Null {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public boolean equals(Object o) {
		return o instanceof Null;
	}

	public int hashCode() {
		// A constant, because every Null equals every other.
		return 0;
	}
}
