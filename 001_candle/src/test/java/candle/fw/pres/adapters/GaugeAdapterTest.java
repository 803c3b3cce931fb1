package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GaugeAdapterTest {
	/** The tick step is 1, 2 or 5 times a power of ten, giving about ten divisions; an empty range steps by 1. */
	@Test
	public void incrementIsARoundTenthOfTheRange() {
		assertEquals(10, GaugeAdapter.calcIncrement(0, 100), 0);
		assertEquals(10, GaugeAdapter.calcIncrement(0, 57), 0);
		assertEquals(5, GaugeAdapter.calcIncrement(0, 45), 0);
		assertEquals(20, GaugeAdapter.calcIncrement(0, 112), 0);
		assertEquals(0.2, GaugeAdapter.calcIncrement(-1, 0.5), 1e-12);
		assertEquals(1, GaugeAdapter.calcIncrement(5, 5), 0);
	}

	/** Footer values are written out in full, rounded to the precision; tick types map both ways. */
	@Test
	public void valuesAndStylesAsShown() {
		GaugeAdapter view = new ThermometerAdapter();
		assertEquals("12345678901.25", view.numberToNonScientificNotationString(1.2345678901249e10, 2));
		assertEquals("3", view.numberToNonScientificNotationString(2.5, -1));
		assertEquals("KFWz001404", view.mapTickTypeToString(view.mapStringToTickType("KFWz001404")));
		assertSame(ChartConstants.DEF_GAUGE_TICK_TYPE, view.mapStringToTickType("KFWz001402"));
	}
}
