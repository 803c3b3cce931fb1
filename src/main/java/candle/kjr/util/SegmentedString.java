package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.util.LinkedList;

/**
 * A string held as a list of segments, written out joined by dots, for example
 * "-13010.ctx.key". Segments are added at the back and taken from the front.
 */
public class SegmentedString {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private final LinkedList<String> segments = new LinkedList<>();

	/**
	 * This starts as a dot. setFromDelimitedString replaces it, and toString joins the segments
	 * with it.
	 */
	private char delimiter = '.';

	public void pushBack(String segment) {
		segments.addLast(segment);
	}

	/** Removes and returns the first segment, or null when there is none. */
	public String popFront() {
		return segments.isEmpty() ? null : segments.removeFirst();
	}

	/** Replaces the segments by the parts of s between delimiters; empty parts are kept. */
	public void setFromDelimitedString(String s, char delim) {
		segments.clear();
		delimiter = delim;
		int start = 0;
		// For example "a..b" with '.' gives "a", "", "b". An empty string gives one empty segment.
		for (int i = s.indexOf(delim); i >= 0; i = s.indexOf(delim, start)) {
			segments.add(s.substring(start, i));
			start = i + 1;
		}
		segments.add(s.substring(start));
	}

	public String toString() {
		return String.join(String.valueOf(delimiter), segments);
	}
}
