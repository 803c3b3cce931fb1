// Stand-in for the chart/gauge library: a circular gauge; it starts with a 0..100 half-circle scale, one needle and one tick set.
package com.klg.jclass.gauge;

import java.awt.Color;
import java.awt.Graphics2D;

public class JCCircularGauge extends JCGauge {
	public enum GaugeType {
		FULL_CIRCLE(90, 90), TOP_HALF_CIRCLE(180, 0), BOTTOM_HALF_CIRCLE(0, 180), LEFT_HALF_CIRCLE(270, 90), RIGHT_HALF_CIRCLE(90, 270),
		UPPER_RIGHT_QUARTER_CIRCLE(90, 0), LOWER_RIGHT_QUARTER_CIRCLE(0, 270), UPPER_LEFT_QUARTER_CIRCLE(180, 90), LOWER_LEFT_QUARTER_CIRCLE(270, 180);

		final double start, stop;

		GaugeType(double start, double stop) { this.start = start; this.stop = stop; }
	}

	private JCCenter center;

	public JCCircularGauge() {
		JCCircularScale s = new JCCircularScale(this, JCAbstractScale.Direction.CLOCKWISE, 0, 100, 180, 0, Color.black);
		setScale(s);
		addNeedle(new JCCircularNeedle(Color.red, 12, s, false, 0, 0.65, null, 0));
		addTick(new JCCircularTick(s, false, 0, 100, 10, false, 0, 5, true, true, 0.75, 0.85, 1.0, Color.black, null, null, Color.black));
	}

	public JCCenter getCenter() { return center; }
	public void setCenter(JCCenter c) { center = c; repaint(); }

	public void setGaugeType(GaugeType t) {
		if (scale instanceof JCCircularScale) { ((JCCircularScale) scale).startAngle = t.start; ((JCCircularScale) scale).stopAngle = t.stop; }
		repaint();
	}

	@Override
	void paintCenter(Graphics2D g) { if (center != null && center.scale == scale) center.paintCenter(g); }
}
