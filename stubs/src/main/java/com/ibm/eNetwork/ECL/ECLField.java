// Stands in for the terminal emulator's field: a run of the presentation space from a start position.
package com.ibm.eNetwork.ECL;

import java.util.Arrays;

public class ECLField {
	private final ECLPS ps;
	private final int start, length; // start 0-based

	ECLField(ECLPS ps, int start, int length) {
		this.ps = ps;
		this.start = start;
		this.length = length;
	}

	public int GetStartRow() {
		return start / ps.GetSizeCols() + 1;
	}

	public int GetStartCol() {
		return start % ps.GetSizeCols() + 1;
	}

	public int GetLength() {
		return length;
	}

	boolean contains(int pos) {
		return pos > start && pos <= start + length;
	}

	// copies up to bufLen characters of the field; returns how many
	public int GetString(char[] buf, int bufLen) {
		synchronized (ps) {
			int n = Math.min(bufLen, length);
			System.arraycopy(ps.text(), start, buf, 0, n);
			return n;
		}
	}

	// the field then holds the string, blank after it
	public void SetString(String s) {
		String before = ps.state();
		synchronized (ps) {
			char[] text = ps.text();
			Arrays.fill(text, start, start + length, ' ');
			s.getChars(0, Math.min(s.length(), length), text, start);
		}
		ps.changed(before);
	}
}
