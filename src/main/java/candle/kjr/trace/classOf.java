package candle.kjr.trace;

/**
 * Kinds of trace record. Each is one bit of a Function's trace level.
 */
public enum classOf {
	/**
	 * These bits stay below entryOf's 0x100 and up, so both kinds share one level int.
	 */
	Error(0x01), Detail(0x02), Flow(0x04), Input(0x08), Metrics(0x10);

	private final int bits;

	classOf(int bits) {
		this.bits = bits;
	}

	public int value() {
		return bits;
	}
}
