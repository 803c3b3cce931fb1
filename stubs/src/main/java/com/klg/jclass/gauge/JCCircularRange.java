// Stand-in for the chart/gauge library: a range of a circular scale (extents are fractions of the radius).
package com.klg.jclass.gauge;

import java.awt.Color;

public class JCCircularRange extends JCAbstractRange {
	public JCCircularRange(Color color, JCCircularScale scale, double startExtent, double endExtent, Double startValue, Double endValue) {
		super(color, scale, startExtent, endExtent, startValue, endValue);
	}
}
