package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * A text that equals another one whatever the case of its letters (a key of a pseudo
 * enumeration).
 */
public class NoCaseString {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final String text;

	public NoCaseString(String text) {
		this.text = text;
	}

	public boolean equals(Object o) {
		// Compares with the text of any object, so a String with the same letters in any case is
		// equal.
		return o != null && text.equalsIgnoreCase(o.toString());
	}

	public int hashCode() {
		// Lower-cased so that texts equal apart from case hash alike, as "Ok" and "OK" do.
		return text.toLowerCase().hashCode();
	}

	public String toString() {
		return text;
	}
}
