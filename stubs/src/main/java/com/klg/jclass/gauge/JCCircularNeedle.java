// Stand-in for the chart/gauge library: a needle from the centre of a circular scale; length is a fraction of the radius.
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class JCCircularNeedle extends JCAbstractNeedle {
	public JCCircularNeedle(Color color, double width, JCCircularScale scale, boolean interactive, double value, double length, JCIndicatorStyle style, double offset) {
		super(color, width, scale, value, length, style);
	}

	void paintNeedle(Graphics2D g) {
		JCCircularScale s = (JCCircularScale) scale;
		Point2D c = s.center(), tip = s.at(value, Math.min(1, length));
		double dx = tip.getX() - c.getX(), dy = tip.getY() - c.getY(), d = Math.max(1, Math.hypot(dx, dy)), w = width / 2;
		Path2D p = new Path2D.Double();
		p.moveTo(tip.getX(), tip.getY());
		p.lineTo(c.getX() - dy / d * w, c.getY() + dx / d * w);
		p.lineTo(c.getX() + dy / d * w, c.getY() - dx / d * w);
		p.closePath();
		g.setColor(getForeground());
		g.fill(p);
	}
}
