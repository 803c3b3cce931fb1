// Stand-in for the chart/gauge library: a bar from the scale minimum to the value; length is the fraction of the scale's width it covers.
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Graphics2D;

public class JCLinearNeedle extends JCAbstractNeedle {
	public JCLinearNeedle(Color color, double width, JCLinearScale scale, InteractionType interaction, boolean visible, double value, double length, JCIndicatorStyle style, double offset) {
		super(color, width, scale, value, length, style);
	}

	void paintNeedle(Graphics2D g) {
		double e = Math.min(1, length);
		g.setColor(getForeground());
		g.fill(scale.band(scale.getMin(), value, (1 - e) / 2, (1 + e) / 2));
	}
}
