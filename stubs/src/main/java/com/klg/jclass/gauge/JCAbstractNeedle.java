// Stand-in for the chart/gauge library: a needle pointing at a value of its scale.
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class JCAbstractNeedle extends JCGaugePart {
	public enum InteractionType { NONE }

	final JCAbstractScale scale;
	double value, length, width;
	JCIndicatorStyle needleStyle;

	JCAbstractNeedle(Color color, double width, JCAbstractScale scale, double value, double length, JCIndicatorStyle style) {
		this.scale = scale;
		this.width = width;
		this.value = value;
		this.length = length;
		this.needleStyle = style;
		setForeground(color);
	}

	JCGauge gauge() { return scale == null ? null : scale.gauge; }
	public double getValue() { return value; }
	public void setValue(double v) { value = v; repaint(); }
	public void setNeedleStyle(JCIndicatorStyle s) { needleStyle = s; repaint(); }
	public void setLength(double l) { length = l; repaint(); }
	public void setNeedleWidth(int w) { width = w; repaint(); }

	abstract void paintNeedle(Graphics2D g);
}
