// Stand-in for the chart/gauge library: one series of a data view, named from its data model.
package com.klg.jclass.chart;

import java.awt.Color;

public class ChartDataViewSeries {
	static final Color[] COLORS = { Color.blue, Color.red, new Color(0, 150, 0), Color.orange, Color.magenta, Color.cyan.darker(), Color.pink.darker(), Color.gray, new Color(128, 64, 0), new Color(0, 0, 128) };
	final ChartDataView view;
	final int index;
	boolean visible = true, visibleInLegend = true, included = true;

	ChartDataViewSeries(ChartDataView view, int index) { this.view = view; this.index = index; }

	private String text(String[] s) { return s != null && index < s.length ? s[index] : null; }
	public String getName() { return view.source == null ? null : text(view.source.getSeriesNames()); }
	public String getLabel() { String l = view.source == null ? null : text(view.source.getSeriesLabels()); return l != null ? l : getName(); }
	public void setVisible(boolean b) { visible = b; view.chart.repaint(); }
	public void setVisibleInLegend(boolean b) { visibleInLegend = b; view.chart.repaint(); }
	public void setIncluded(boolean b) { included = b; view.chart.repaint(); }
	Color color() { return COLORS[index % COLORS.length]; }
	boolean shown() { return visible && included; }
}
