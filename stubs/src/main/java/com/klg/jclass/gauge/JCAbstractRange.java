// Stand-in for the chart/gauge library: a coloured band of a scale between two values, across two extents; drawn when in the gauge area.
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class JCAbstractRange extends JCGaugePart {
	final JCAbstractScale scale;
	private final double startExtent, endExtent, startValue, endValue;

	JCAbstractRange(Color color, JCAbstractScale scale, double startExtent, double endExtent, Double startValue, Double endValue) {
		this.scale = scale;
		this.startExtent = startExtent;
		this.endExtent = endExtent;
		this.startValue = startValue;
		this.endValue = endValue;
		setForeground(color);
	}

	JCGauge gauge() { return scale == null ? null : scale.gauge; }

	void paintRange(Graphics2D g) {
		g.setColor(getForeground());
		g.fill(scale.band(startValue, endValue, startExtent, endExtent));
	}
}
