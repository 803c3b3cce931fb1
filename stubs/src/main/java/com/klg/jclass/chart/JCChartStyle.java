// Stand-in for the chart/gauge library: the style of an axis grid.
package com.klg.jclass.chart;

import java.awt.Color;

public class JCChartStyle {
	Color lineColor = Color.lightGray;

	public void setLineColor(Color c) { lineColor = c; }
}
