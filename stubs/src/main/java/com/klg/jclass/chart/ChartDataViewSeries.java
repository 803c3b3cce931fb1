// Stand-in for the chart/gauge library: one series of a data view, named from its data model unless named itself, drawn in its style.
package com.klg.jclass.chart;

import java.awt.Color;

public class ChartDataViewSeries {
	static final Color[] COLORS = { Color.blue, Color.red, new Color(0, 150, 0), Color.orange, Color.magenta, Color.cyan.darker(), Color.pink.darker(), Color.gray, new Color(128, 64, 0), new Color(0, 0, 128) };
	final ChartDataView view;
	final int index;
	boolean visible = true, visibleInLegend = true, included = true;
	private String name, label;
	final JCChartStyle style = new JCChartStyle();

	ChartDataViewSeries(ChartDataView view, int index) { this.view = view; this.index = index; }

	private String text(String[] s) { return s != null && index < s.length ? s[index] : null; }
	public String getName() { return name != null ? name : view.source == null ? null : text(view.source.getSeriesNames()); }
	public String getLabel() { String l = label != null ? label : view.source == null ? null : text(view.source.getSeriesLabels()); return l != null ? l : getName(); }
	public void setName(String n) { name = n; }
	public void setLabel(String l) { label = l; repaint(); }
	public JCChartStyle getStyle() { return style; }
	private void repaint() { if (view.chart != null) view.chart.repaint(); }
	public void setVisible(boolean b) { visible = b; repaint(); }
	public void setVisibleInLegend(boolean b) { visibleInLegend = b; repaint(); }
	public void setIncluded(boolean b) { included = b; repaint(); }
	Color color() { return style.fillColor != null ? style.fillColor : COLORS[index % COLORS.length]; }
	boolean shown() { return visible && included; }
}
