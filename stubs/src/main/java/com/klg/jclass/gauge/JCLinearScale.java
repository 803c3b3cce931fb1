// Stand-in for the chart/gauge library: a straight scale, horizontal (min at the left) or vertical (min at the bottom).
package com.klg.jclass.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class JCLinearScale extends JCAbstractScale {
	public enum Orientation { HORIZONTAL, VERTICAL }

	Orientation orientation;
	private double v0, v1, c0, c1;

	public JCLinearScale(JCLinearGauge gauge, Direction direction, double min, double max, Orientation orientation, Color color) {
		super(gauge, direction, min, max, color);
		this.orientation = orientation;
	}

	public void setOrientation(Orientation o) { orientation = o; repaint(); }

	private boolean horizontal() { return orientation != Orientation.VERTICAL; }

	void fit(Rectangle r, FontMetrics fm) {
		int m = fm.stringWidth("00000") / 2 + 4, h = fm.getHeight() + 4;
		if (horizontal()) { v0 = r.x + m; v1 = r.x + r.width - m; c0 = r.y + 4; c1 = r.y + r.height - h; }
		else { v0 = r.y + r.height - h; v1 = r.y + h; c0 = r.x + 4; c1 = r.x + r.width - 2 * m; }
		double extra = Math.max(0, c1 - c0 - 80) / 2;
		c0 += extra;
		c1 -= extra;
	}

	Point2D at(double v, double e) {
		double a = v0 + frac(v) * (v1 - v0), c = c0 + e * (c1 - c0);
		return horizontal() ? new Point2D.Double(a, c) : new Point2D.Double(c, a);
	}

	Point2D labelAt(double v, double e, Dimension d) {
		Point2D p = at(v, e);
		return horizontal() ? new Point2D.Double(p.getX() - d.width / 2.0, p.getY() + 2) : new Point2D.Double(p.getX() + 2, p.getY() - d.height / 2.0);
	}

	Shape band(double from, double to, double e0, double e1) {
		Point2D a = at(from, e0), b = at(to, e1);
		return new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY()));
	}

	void paintScale(Graphics2D g) {
		Shape s = band(getMin(), getMax(), 0, 1);
		if (fill) { g.setColor(getBackground()); g.fill(s); }
		g.setColor(getForeground());
		g.setStroke(new BasicStroke(1f));
		g.draw(s);
	}
}
