// Stand-in for the chart/gauge library: a threshold band of a data view.
package com.klg.jclass.chart;

public class JCThreshold {
	double startValue;

	public double getStartValue() { return startValue; }
}
