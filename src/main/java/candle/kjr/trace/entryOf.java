package candle.kjr.trace;

/**
 * Kinds of traced function. Each but NoTrace is one bit of a Function's trace level; a NoTrace
 * function never traces entry and exit.
 */
public enum entryOf {
	Public(0x100), Private(0x200), Restricted(0x400), NoTrace(0);

	/** All entry bits together. */
	static final int ALL = 0x700;

	private final int bits;

	entryOf(int bits) {
		this.bits = bits;
	}

	public int value() {
		return bits;
	}
}
