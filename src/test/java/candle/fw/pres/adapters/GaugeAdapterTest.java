package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GaugeAdapterTest {
	/** A gauge's tick step: 1, 2 or 5 times a power of ten, at most ten steps from min to max; 1 for no span. */
	@Test
	public void tickIncrement() {
		assertEquals(10, GaugeAdapter.calcIncrement(0, 100), 0);
		assertEquals(5, GaugeAdapter.calcIncrement(0, 25), 0);
		assertEquals(0.1, GaugeAdapter.calcIncrement(0, 1), 1e-12);
		// A span of 32767 needs steps of at least 3276.7; the next 1, 2 or 5 power step is 5000.
		assertEquals(5000, GaugeAdapter.calcIncrement(0, 32767), 0);
		assertEquals(20, GaugeAdapter.calcIncrement(-50, 100), 0);
		assertEquals(1, GaugeAdapter.calcIncrement(5, 5), 0);
	}
}
