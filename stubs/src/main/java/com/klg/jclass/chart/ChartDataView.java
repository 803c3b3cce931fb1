// Stand-in for the chart/gauge library: a data view keeps its data source, series, markers, point labels and format.
package com.klg.jclass.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartDataView {
	JCChart chart;
	private JCAxis yAxis;
	ChartDataModel source;
	int chartType = 4;
	double holeValue = Double.MAX_VALUE;
	private final List<ChartDataViewSeries> series = new ArrayList<>();
	private List<String> pointLabels;
	final List<JCMarker> markers = new ArrayList<>();
	private final List<JCThreshold> thresholds = new ArrayList<>();
	private final Map<Integer, JCChartTypeFormat> formats = new HashMap<>();

	ChartDataView(JCChart chart) { this.chart = chart; }
	public ChartDataView() { this(null); }

	public ChartDataModel getDataSource() { return source; }
	public void setDataSource(ChartDataModel m) { source = m; series.clear(); pointLabels = null; repaint(); }
	public void setChartType(int type) { chartType = type; repaint(); }
	public JCAxis getXAxis() { return chart.getChartArea().getXAxis(0); }
	public JCAxis getYAxis() { return yAxis != null ? yAxis : chart.getChartArea().getYAxes().get(0); }
	public void setYAxis(JCAxis a) { yAxis = a; repaint(); }
	public int getChartType() { return chartType; }
	private void repaint() { if (chart != null) chart.repaint(); }
	public void setHoleValue(double v) { holeValue = v; }

	public int getNumSeries() { return source == null ? 0 : source.getNumSeries(); }
	public ChartDataViewSeries getSeries(int i) {
		while (series.size() <= i) series.add(new ChartDataViewSeries(this, series.size()));
		return series.get(i);
	}
	public int getSeriesIndex(String name) {
		for (int i = 0; i < getNumSeries(); i++) if (name != null && name.equals(getSeries(i).getName())) return i;
		return -1;
	}

	public List getPointLabels() {
		String[] l = source == null ? null : source.getPointLabels();
		if (pointLabels == null && l != null) pointLabels = new ArrayList<>(Arrays.asList(l));
		return pointLabels;
	}
	public int getNumPointLabels() { List l = getPointLabels(); return l == null ? 0 : l.size(); }
	public void setPointLabel(int i, String label) {
		if (getPointLabels() == null) pointLabels = new ArrayList<>();
		while (pointLabels.size() <= i) pointLabels.add(null);
		pointLabels.set(i, label);
		chart.repaint();
	}

	public void addMarker(JCMarker m) { markers.add(m); chart.repaint(); }
	public JCMarker getMarker(int i) { return markers.get(i); }
	public int getNumMarkers() { return markers.size(); }
	public void removeMarker(int i) { markers.remove(i); chart.repaint(); }

	public int getNumThresholds() { return thresholds.size(); }
	public JCThreshold getThreshold(int i) { return thresholds.get(i); }
	public void removeThreshold(int i) { thresholds.remove(i); chart.repaint(); }

	public JCChartTypeFormat getChartFormat() { return getChartFormat(chartType); }
	public JCChartTypeFormat getChartFormat(int type) {
		return formats.computeIfAbsent(type, t -> t == 3 ? new JCPieChartFormat() : t == 0 || t == 1 ? new JCBarChartFormat() : new JCChartTypeFormat());
	}

	double[] x(int s) {
		double[] x = source.getXSeries(s), y = source.getYSeries(s);
		if (x == null && y != null) { x = new double[y.length]; for (int i = 0; i < x.length; i++) x[i] = i; }
		return x;
	}
	boolean hole(double v) { return v == holeValue || Double.isNaN(v); }
}
