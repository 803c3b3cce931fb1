// Stand-in for the chart/gauge library: the data a chart view reads (series of x and y values, labels).
package com.klg.jclass.chart;

public interface ChartDataModel {
	int getNumSeries();
	double[] getXSeries(int series);
	double[] getYSeries(int series);
	default String[] getPointLabels() { return null; }
	default String[] getSeriesNames() { return null; }
	default String[] getSeriesLabels() { return null; }
}
