// Stand-in for the chart/gauge library: a straight gauge; it starts without a scale, needles or ticks.
package com.klg.jclass.gauge;

public class JCLinearGauge extends JCGauge {
	public JCLinearGauge(boolean paintInOffScreenBuffer) {
		setDoubleBuffered(paintInOffScreenBuffer);
	}
}
