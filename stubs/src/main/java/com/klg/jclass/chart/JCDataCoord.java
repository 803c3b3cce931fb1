// Stand-in for the chart/gauge library: a position in data coordinates.
package com.klg.jclass.chart;

public class JCDataCoord {
	final double x, y;

	public JCDataCoord(double x, double y) { this.x = x; this.y = y; }
}
