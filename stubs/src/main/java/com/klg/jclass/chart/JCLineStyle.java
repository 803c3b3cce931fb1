// Stand-in for the chart/gauge library: the line style of a marker.
package com.klg.jclass.chart;

import java.awt.Color;

public class JCLineStyle {
	Color color = Color.red;

	public void setColor(Color c) { color = c; }
}
