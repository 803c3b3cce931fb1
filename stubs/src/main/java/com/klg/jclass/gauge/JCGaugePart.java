// Stand-in for the chart/gauge library: a part of a gauge (scale, needle, range, center); its gauge paints it, so a change repaints the gauge.
package com.klg.jclass.gauge;

import javax.swing.JComponent;

abstract class JCGaugePart extends JComponent {
	boolean fill;

	abstract JCGauge gauge();

	@Override
	public void setOpaque(boolean b) { fill = b; repaint(); }
	@Override
	public boolean isOpaque() { return false; }
	@Override
	public void repaint(long tm, int x, int y, int w, int h) { JCGauge g = gauge(); if (g != null) g.repaint(); }
}
