// Stand-in for the chart/gauge library: pie chart format (exploded slices as Points of point index and series index).
package com.klg.jclass.chart;

import java.awt.Point;

public class JCPieChartFormat extends JCChartTypeFormat {
	Point[] explodeList;
	int explodeOffset = 10;
	double thresholdValue;
	int thresholdMethod;

	public int getExplodeOffset() { return explodeOffset; }
	public void setExplodeOffset(int o) { explodeOffset = o; }
	public void setExplodeList(Point[] list) { explodeList = list; }
	public void setThresholdValue(double v) { thresholdValue = v; }
	public void setThresholdMethod(int m) { thresholdMethod = m; }

	boolean exploded(int point, int series) {
		if (explodeList != null) for (Point p : explodeList) if (p.x == point && p.y == series) return true;
		return false;
	}
}
