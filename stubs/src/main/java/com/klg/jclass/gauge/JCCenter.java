// Stand-in for the chart/gauge library: the hub of a circular gauge; radius is a fraction of the scale radius (0 hides it).
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class JCCenter extends JCGaugePart {
	final JCCircularScale scale;
	private double radius;

	public JCCenter(JCCircularScale scale, Color color, double radius) {
		this.scale = scale;
		this.radius = radius;
		setForeground(color);
	}

	JCGauge gauge() { return scale == null ? null : scale.gauge; }
	public void setRadius(double r) { radius = r; repaint(); }

	void paintCenter(Graphics2D g) {
		Point2D c = scale.center();
		double r = radius * scale.radius();
		g.setColor(getForeground());
		g.fill(new Ellipse2D.Double(c.getX() - r, c.getY() - r, 2 * r, 2 * r));
	}
}
