// Stand-in for the topology viewer library: value encoders.
package com.ibm.ps.reuse.text;

public class RuEncode {
	public static String asString(long value) {
		return Long.toString(value);
	}
}
