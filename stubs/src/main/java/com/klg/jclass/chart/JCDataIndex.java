// Stand-in for the chart/gauge library: one data point of a series in a data view.
package com.klg.jclass.chart;

public class JCDataIndex {
	final ChartDataView view;
	final int series, point;

	public JCDataIndex(ChartDataView view, ChartDataViewSeries s, int series, int point) { this.view = view; this.series = series; this.point = point; }

	public ChartDataView getDataView() { return view; }
	public int getPoint() { return point; }
	public int getSeriesIndex() { return series; }
}
