// Stand-in for the chart/gauge library: ticks on a circular scale (extents are fractions of the radius).
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Font;

public class JCCircularTick extends JCTick {
	public JCCircularTick(JCCircularScale scale, boolean onTop, double start, double stop, double increment, boolean major, int precision, double length,
	                      boolean drawTicks, boolean drawLabels, double innerExtent, double outerExtent, double labelExtent,
	                      Color tickColor, JCTickStyle tickStyle, Font font, Color fontColor) {
		super(scale, start, stop, increment, precision, drawTicks, drawLabels, innerExtent, outerExtent, labelExtent, tickColor, tickStyle, font, fontColor);
	}
}
