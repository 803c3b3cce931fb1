// Stand-in for the chart/gauge library: an axis (shown or not, with a title and a font); bounds left to default follow the data of the views that use it.
package com.klg.jclass.chart;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JCAxis {
	JCChart chart;
	private double min, max;
	private boolean minDefault = true, maxDefault = true;
	boolean vertical, gridVisible, visible = true;
	String title;
	Font font, titleFont;
	int placement, annotationMethod, annotationRotation;
	private long timeUnit = 1000L;
	private Date timeBase = new Date(0L);
	private String timeFormat;
	double tickSpacing, origin;
	final JCChartStyle gridStyle = new JCChartStyle();

	public void setVertical(boolean b) { vertical = b; }
	public void setPlacement(int p) { placement = p; }
	public void setAnnotationMethod(int m) { annotationMethod = m; }
	/**
	 * The rotation is only stored; axis labels are always drawn upright by the plot area, whereas
	 * the real axis turns its annotations by this setting.
	 */
	public void setAnnotationRotation(int r) { annotationRotation = r; }
	public void setGridVisible(boolean b) { gridVisible = b; changed(); }
	public void setVisible(boolean b) { visible = b; changed(); }
	public boolean isVisible() { return visible; }
	public void setTitle(String t) { title = t; changed(); }
	public String getTitle() { return title; }
	public void setTitleFont(Font f) { titleFont = f; changed(); }
	public void setFont(Font f) { font = f; changed(); }
	public JCChartStyle getGridStyle() { return gridStyle; }
	public void setTickSpacing(double s) { tickSpacing = s; }
	public void setOrigin(double o) { origin = o; }
	public void setTimeUnit(long u) { timeUnit = u; }
	public void setTimeBase(Date d) { timeBase = d; }
	public void setTimeFormat(String f) { timeFormat = f; }
	public String getTimeFormat() { return timeFormat; }

	public double dateToValue(Date d) { return (d.getTime() - timeBase.getTime()) / (double) timeUnit; }
	public Date valueToDate(double v) { return new Date(timeBase.getTime() + Math.round(v * timeUnit)); }

	public double getMin() { return minDefault ? bounds()[0] : min; }
	public double getMax() { return maxDefault ? bounds()[1] : max; }
	public void setMin(double v) { min = v; minDefault = false; changed(); }
	public void setMax(double v) { max = v; maxDefault = false; changed(); }
	public void setMinIsDefault(boolean b) { minDefault = b; changed(); }
	public void setMaxIsDefault(boolean b) { maxDefault = b; changed(); }
	public boolean getMaxIsDefault() { return maxDefault; }

	private void changed() { if (chart != null) chart.repaint(); }

	// data extent of the views drawn against this axis; a value axis starts at 0
	private double[] bounds() {
		double lo = vertical ? 0 : Double.MAX_VALUE, hi = vertical ? 0 : -Double.MAX_VALUE;
		int bars = 0;
		for (int v = 0; chart != null && v < chart.getNumData(); v++) {
			ChartDataView view = chart.getDataView(v);
			if (view.source == null || view.chartType == 3 || (vertical ? view.getYAxis() : view.getXAxis()) != this) continue;
			for (int s = 0; s < view.getNumSeries(); s++) {
				double[] d = vertical ? view.source.getYSeries(s) : view.x(s), y = view.source.getYSeries(s);
				if (d == null || !view.getSeries(s).included) continue;
				if (!vertical && (view.chartType == 0 || view.chartType == 1)) bars = Math.max(bars, d.length);
				for (int i = 0; i < d.length; i++) {
					if (y == null || i >= y.length || view.hole(y[i])) continue;
					lo = Math.min(lo, d[i]);
					hi = Math.max(hi, d[i]);
				}
			}
		}
		if (lo > hi) { lo = 0; hi = 1; }
		if (bars > 0) { double pad = bars > 1 ? (hi - lo) / (2 * (bars - 1)) : 0.5; lo -= pad; hi += pad; }
		if (lo == hi) hi = lo + 1;
		return new double[] { lo, hi };
	}

	String label(double v) {
		if (annotationMethod == 2) return new SimpleDateFormat(timeFormat != null ? timeFormat : "HH:mm").format(valueToDate(v));
		return new DecimalFormat("#,##0.##").format(v);
	}

	double step(double lo, double hi) {
		if (tickSpacing > 0) return tickSpacing;
		double raw = (hi - lo) / 6, p = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / p;
		return (f < 1.5 ? 1 : f < 3.5 ? 2 : f < 7.5 ? 5 : 10) * p;
	}
}
