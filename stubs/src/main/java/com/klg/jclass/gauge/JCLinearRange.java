// Stand-in for the chart/gauge library: a range of a straight scale (extents are fractions of the scale's width).
package com.klg.jclass.gauge;

import java.awt.Color;

public class JCLinearRange extends JCAbstractRange {
	public JCLinearRange(Color color, JCLinearScale scale, double startExtent, double endExtent, Double startValue, Double endValue) {
		super(color, scale, startExtent, endExtent, startValue, endValue);
	}
}
