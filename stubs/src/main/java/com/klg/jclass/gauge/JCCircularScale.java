// Stand-in for the chart/gauge library: a circular scale; values run clockwise from the start angle to the stop angle (degrees).
package com.klg.jclass.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JCCircularScale extends JCAbstractScale {
	double startAngle, stopAngle;
	boolean paintCompleteBackground;
	private double cx, cy, radius;

	public JCCircularScale(JCCircularGauge gauge, Direction direction, double min, double max, double startAngle, double stopAngle, Color color) {
		super(gauge, direction, min, max, color);
		this.startAngle = startAngle;
		this.stopAngle = stopAngle;
	}

	public void setPaintCompleteBackground(boolean b) { paintCompleteBackground = b; repaint(); }

	private double sweep() { double s = ((startAngle - stopAngle) % 360 + 360) % 360; return s == 0 ? 360 : s; }
	private double angle(double v) { return startAngle - sweep() * frac(v); }

	void fit(Rectangle r, FontMetrics fm) {
		double x0 = 0, x1 = 0, y0 = 0, y1 = 0, end = startAngle - sweep();
		List<Double> angles = new ArrayList<>(Arrays.asList(startAngle, end));
		for (double a = Math.floor(startAngle / 90) * 90; a > end; a -= 90) angles.add(a);
		for (double a : angles) {
			double c = Math.cos(Math.toRadians(a)), s = Math.sin(Math.toRadians(a));
			x0 = Math.min(x0, c); x1 = Math.max(x1, c); y0 = Math.min(y0, s); y1 = Math.max(y1, s);
		}
		int m = 2 * fm.getHeight();
		radius = Math.max(1, Math.min((r.width - 2 * m) / (x1 - x0), (r.height - 2 * m) / (y1 - y0)));
		cx = r.x + r.width / 2.0 - radius * (x0 + x1) / 2;
		cy = r.y + r.height / 2.0 + radius * (y0 + y1) / 2;
	}

	Point2D at(double v, double e) {
		double t = Math.toRadians(angle(v));
		return new Point2D.Double(cx + radius * e * Math.cos(t), cy - radius * e * Math.sin(t));
	}

	Point2D labelAt(double v, double e, Dimension d) {
		double t = Math.toRadians(angle(v)), o = radius * e + Math.max(d.width, d.height) / 2.0 + 2;
		return new Point2D.Double(cx + o * Math.cos(t) - d.width / 2.0, cy - o * Math.sin(t) - d.height / 2.0);
	}

	Shape band(double from, double to, double e0, double e1) {
		double a = angle(from), r1 = radius * e1, r0 = radius * e0;
		Area s = new Area(new Arc2D.Double(cx - r1, cy - r1, 2 * r1, 2 * r1, a, angle(to) - a, Arc2D.PIE));
		s.subtract(new Area(new Ellipse2D.Double(cx - r0, cy - r0, 2 * r0, 2 * r0)));
		return s;
	}

	double radius() { return radius; }
	Point2D center() { return new Point2D.Double(cx, cy); }

	void paintScale(Graphics2D g) {
		if (fill) {
			g.setColor(getBackground());
			g.fill(paintCompleteBackground ? new Ellipse2D.Double(cx - radius, cy - radius, 2 * radius, 2 * radius) : band(getMin(), getMax(), 0, 1));
		}
		g.setColor(getForeground());
		g.setStroke(new BasicStroke(2f));
		g.draw(new Arc2D.Double(cx - radius, cy - radius, 2 * radius, 2 * radius, startAngle, -sweep(), Arc2D.OPEN));
	}
}
