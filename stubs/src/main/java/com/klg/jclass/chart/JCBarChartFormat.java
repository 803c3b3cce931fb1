// Stand-in for the chart/gauge library: bar chart format (cluster width in percent of a point's slot).
package com.klg.jclass.chart;

public class JCBarChartFormat extends JCChartTypeFormat {
	int clusterWidth = 80;

	public void setClusterWidth(int w) { clusterWidth = w; }
}
