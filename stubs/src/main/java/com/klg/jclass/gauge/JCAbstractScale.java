// Stand-in for the chart/gauge library: a gauge scale (range, direction, ticks) and the geometry its parts are drawn in.
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Vector;

public abstract class JCAbstractScale extends JCGaugePart implements JCScale {
	public enum Direction { CLOCKWISE, FORWARD }

	final JCGauge gauge;
	private double min, max;
	Direction direction;
	private final Vector ticks = new Vector();

	JCAbstractScale(JCGauge gauge, Direction direction, double min, double max, Color color) {
		this.gauge = gauge;
		this.direction = direction;
		this.min = min;
		this.max = max;
		setForeground(color);
	}

	JCGauge gauge() { return gauge; }
	public double getMin() { return min; }
	public double getMax() { return max; }
	public void setMin(double v) { min = v; repaint(); }
	public void setMax(double v) { max = v; repaint(); }
	public void setDirection(Direction d) { direction = d; repaint(); }
	public Vector getTicks() { return ticks; }
	public void addTick(JCTick t) { ticks.add(t); repaint(); }
	public void addTick(JCTick t, int i) { ticks.add(i, t); repaint(); }
	public void removeTick(JCTick t) { ticks.remove(t); repaint(); }

	double frac(double v) { return max > min ? (Math.min(max, Math.max(min, v)) - min) / (max - min) : 0; }

	abstract void fit(Rectangle r, FontMetrics fm);
	abstract Point2D at(double value, double extent);
	abstract Shape band(double from, double to, double e0, double e1);
	abstract Point2D labelAt(double value, double extent, Dimension size);
	abstract void paintScale(Graphics2D g);
}
