/*
 * Keeps up to eight reusable trace text buffers: make pops one off the pool or builds a new one,
 * release empties it and pushes it back, and the append methods chain onto its StringBuilder. Both
 * static methods lock the class, which guards pool and pooled.
 */
package candle.kjr.trace;

import candle.kjr.JR_Globals;

/**
 * A pooled string buffer for building trace text: make() takes one from the pool, release()
 * hands it back.
 */
public final class RasStringBuffer {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private static final RasStringBuffer[] pool = new RasStringBuffer[8];

	private static int pooled;

	private final StringBuilder buf = new StringBuilder(128);

	private RasStringBuffer() {
	}

	public static synchronized RasStringBuffer make() {
		// The pool works as a stack whose filled slots run from index 0 up to pooled - 1.
		return pooled > 0 ? pool[--pooled] : new RasStringBuffer();
	}

	public static synchronized void release(RasStringBuffer sbuf) {
		sbuf.buf.setLength(0);
		// With eight buffers already pooled, this one is dropped rather than kept.
		if (pooled < pool.length)
			pool[pooled++] = sbuf;
	}

	public RasStringBuffer append(String s) {
		buf.append(s);
		return this;
	}

	public RasStringBuffer append(char c) {
		buf.append(c);
		return this;
	}

	public RasStringBuffer append(int i) {
		buf.append(i);
		return this;
	}

	public RasStringBuffer append(long l) {
		buf.append(l);
		return this;
	}

	public RasStringBuffer append(float f) {
		buf.append(f);
		return this;
	}

	public RasStringBuffer append(double d) {
		buf.append(d);
		return this;
	}

	public String toString() {
		return buf.toString();
	}
}
