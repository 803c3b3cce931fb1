// Stand-in for the chart/gauge library: tick marks and labels from a start to a stop value at an increment, drawn between two extents of the scale.
package com.klg.jclass.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public abstract class JCTick {
	final JCAbstractScale scale;
	private final double start, stop, increment, innerExtent, outerExtent, labelExtent;
	private final int precision;
	private boolean drawTicks, drawLabels;
	private Color tickColor, fontColor;
	private JCTickStyle tickStyle;
	private Font font;
	private JCLabelGenerator labelGenerator;

	JCTick(JCAbstractScale scale, double start, double stop, double increment, int precision, boolean drawTicks, boolean drawLabels,
	       double innerExtent, double outerExtent, double labelExtent, Color tickColor, JCTickStyle tickStyle, Font font, Color fontColor) {
		this.scale = scale;
		this.start = start;
		this.stop = stop;
		this.increment = increment;
		this.precision = precision;
		this.drawTicks = drawTicks;
		this.drawLabels = drawLabels;
		this.innerExtent = innerExtent;
		this.outerExtent = outerExtent;
		this.labelExtent = labelExtent;
		this.tickColor = tickColor;
		this.tickStyle = tickStyle;
		this.font = font;
		this.fontColor = fontColor;
	}

	public double getIncrementValue() { return increment; }
	public int getPrecision() { return precision; }
	public double getInnerExtent() { return innerExtent; }
	public boolean getDrawTicks() { return drawTicks; }
	public void setDrawLabels(boolean b) { drawLabels = b; redraw(); }
	public Color getTickColor() { return tickColor; }
	public void setTickColor(Color c) { tickColor = c; redraw(); }
	public JCTickStyle getTickStyle() { return tickStyle; }
	public void setTickStyle(JCTickStyle s) { tickStyle = s; redraw(); }
	public Font getFont() { return font; }
	public void setFont(Font f) { font = f; redraw(); }
	public Color getFontColor() { return fontColor; }
	public JCLabelGenerator getLabelGenerator() { return labelGenerator; }
	public void setLabelGenerator(JCLabelGenerator g) { labelGenerator = g; redraw(); }
	public void redraw() { scale.repaint(); }

	void paint(Graphics2D g, JCGauge gauge) {
		if (font != null) g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		g.setStroke(new BasicStroke(1f));
		for (int n = 0; n <= 500; n++) {
			double v = start + n * increment;
			if (v > stop + Math.abs(increment) * 1e-6 || (n > 0 && increment <= 0)) break;
			if (drawTicks) { g.setColor(tickColor != null ? tickColor : scale.getForeground()); g.draw(new Line2D.Double(scale.at(v, innerExtent), scale.at(v, outerExtent))); }
			if (!drawLabels) continue;
			Component c = labelGenerator != null ? labelGenerator.makeLabel(this, v) : null;
			String s = String.format("%." + Math.max(0, precision) + "f", v);
			Dimension d = c != null ? c.getPreferredSize() : new Dimension(fm.stringWidth(s), fm.getHeight());
			Point2D p = scale.labelAt(v, labelExtent, d);
			if (c != null) gauge.pane.paintComponent(g, c, gauge, (int) p.getX(), (int) p.getY(), d.width, d.height, true);
			else { g.setColor(fontColor != null ? fontColor : scale.getForeground()); g.drawString(s, (float) p.getX(), (float) p.getY() + fm.getAscent()); }
		}
	}
}
