// Stand-in for the chart/gauge library: the plot area; paints axes, grid, bars/lines/areas/pies, markers and chart labels plainly.
package com.klg.jclass.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;

public class JCChartArea extends JComponent {
	final JCChart chart;
	private final List<JCAxis> xAxes = new ArrayList<>(), yAxes = new ArrayList<>();
	private final CellRendererPane pane = new CellRendererPane();
	private Rectangle plot;
	int depth, elevation, rotation;
	private Map<String, Point> painted = new HashMap<>();

	JCChartArea(JCChart chart) {
		this.chart = chart;
		xAxes.add(axis(new JCAxis()));
		yAxes.add(axis(new JCAxis()));
		yAxes.get(0).vertical = true;
		add(pane);
		setPreferredSize(new Dimension(400, 300));
	}

	private JCAxis axis(JCAxis a) { a.chart = chart; return a; }
	public JCAxis getXAxis(int i) { return xAxes.get(i); }
	public List<JCAxis> getYAxes() { return yAxes; }
	/**
	 * Depth, elevation and rotation are stored and trigger a repaint, but painting here is always
	 * flat, unlike the real chart area, which draws a 3D effect from them.
	 */
	public void setDepth(int d) { depth = d; repaint(); }
	public void setElevation(int e) { elevation = e; repaint(); }
	public void setRotation(int r) { rotation = r; repaint(); }
	public int getDepth() { return depth; }
	public void setYAxis(int i, JCAxis a) {
		if (a == null) { if (i < yAxes.size()) yAxes.remove(i); }
		else if (i < yAxes.size()) yAxes.set(i, axis(a));
		else yAxes.add(axis(a));
		repaint();
	}

	private static double[] range(JCAxis a) { double lo = a.getMin(), hi = a.getMax(); return new double[] { lo, hi > lo ? hi : lo + 1 }; }
	private int px(double[] r, double v) { return (int) Math.round(plot.x + (v - r[0]) / (r[1] - r[0]) * plot.width); }
	private int py(double[] r, double v) { return (int) Math.round(plot.y + plot.height - (v - r[0]) / (r[1] - r[0]) * plot.height); }
	private static String plain(Object s) { return s == null ? "" : s.toString().replaceAll("<[^>]*>", ""); }
	private static String key(ChartDataView v, int s, int p) { return System.identityHashCode(v) + ":" + s + ":" + p; }

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		boolean pie = chart.getNumData() > 0 && chart.getDataView(0).chartType == 3;
		List<JCAxis> shown = shownYAxes();
		plot = pie ? new Rectangle(10, 10, getWidth() - 20, getHeight() - 20)
			: new Rectangle(70, 10, getWidth() - (shown.size() > 1 ? 140 : 90), getHeight() - 20 - 3 * fm.getHeight());
		if (plot.width < 10 || plot.height < 10) return;
		Map<String, Point> points = new HashMap<>();
		if (!pie) axes(g, fm, shown);
		for (int v = 0; v < chart.getNumData(); v++) {
			ChartDataView view = chart.getDataView(v);
			if (view.source == null) continue;
			Graphics2D c = (Graphics2D) g.create();
			c.clip(plot);
			if (view.chartType == 3) pies(c, view, fm, points);
			else { series(c, view, points); markers(c, view); }
			c.dispose();
		}
		painted = points;
		JCChartLabelManager m = chart.getChartLabelManager();
		if (m != null) for (Object o : m.getChartLabels()) label(g, (JCChartLabel) o, points);
		g.dispose();
	}

	/** The value axes painted: the first, and the others that a data view with data is plotted against. */
	private List<JCAxis> shownYAxes() {
		List<JCAxis> shown = new ArrayList<>(yAxes.subList(0, 1));
		for (JCAxis a : yAxes.subList(1, yAxes.size()))
			for (int v = 0; v < chart.getNumData(); v++)
				if (chart.getDataView(v).source != null && chart.getDataView(v).getYAxis() == a && !shown.contains(a))
					shown.add(a);
		return shown;
	}

	/** The point of the view painted nearest p (within 12 pixels), or null. */
	public JCDataIndex pick(Point p, ChartDataView view) {
		JCDataIndex best = null;
		double d = 12;
		for (int s = 0; view.source != null && s < view.getNumSeries(); s++) {
			double[] y = view.source.getYSeries(s);
			for (int i = 0; y != null && i < y.length; i++) {
				Point q = painted.get(key(view, s, i));
				if (q != null && q.distance(p) <= d) { d = q.distance(p); best = new JCDataIndex(view, view.getSeries(s), s, i); }
			}
		}
		return best;
	}

	private void axes(Graphics2D g, FontMetrics fm0, List<JCAxis> shown) {
		JCAxis xa = xAxes.get(0);
		double[] xr = range(xa);
		g.setColor(Color.black);
		g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
		ChartDataView v0 = chart.getNumData() > 0 ? chart.getDataView(0) : null;
		List labels = v0 == null ? null : v0.getPointLabels();
		if (xa.font != null) g.setFont(xa.font);
		FontMetrics fm = g.getFontMetrics();
		if (!xa.visible) {
		} else if (xa.annotationMethod == 3 && labels != null && v0.source != null && v0.source.getNumSeries() > 0) {
			double[] x = v0.x(0);
			for (int i = 0; x != null && i < labels.size() && i < x.length; i++) xTick(g, fm, xa, px(xr, x[i]), plain(labels.get(i)));
		} else {
			double st = xa.step(xr[0], xr[1]);
			for (double t = Math.ceil(xr[0] / st) * st; t <= xr[1] + st / 1e6 && (t - xr[0]) / st < 200; t += st) xTick(g, fm, xa, px(xr, t), xa.label(t));
		}
		title(g, xa, plot.x + plot.width / 2, getHeight() - 2, false);
		for (int i = 0; i < shown.size(); i++) {
			JCAxis ya = shown.get(i);
			double[] yr = range(ya);
			boolean right = i > 0 || ya.placement == 2;
			int ax = right ? plot.x + plot.width : plot.x;
			g.setColor(Color.black);
			g.drawLine(ax, plot.y, ax, plot.y + plot.height);
			g.setFont(ya.font != null ? ya.font : getFont());
			fm = g.getFontMetrics();
			double st = ya.step(yr[0], yr[1]);
			for (double t = Math.ceil(yr[0] / st) * st; ya.visible && t <= yr[1] + st / 1e6 && (t - yr[0]) / st < 200; t += st) {
				int y = py(yr, t);
				String s = ya.label(t);
				if (ya.gridVisible) { g.setColor(ya.gridStyle.lineColor); g.drawLine(plot.x, y, plot.x + plot.width, y); }
				g.setColor(Color.black);
				g.drawLine(ax - 3, y, ax + 3, y);
				g.drawString(s, right ? ax + 5 : ax - 5 - fm.stringWidth(s), y + fm.getAscent() / 2);
			}
			title(g, ya, right ? getWidth() - 4 : 4, plot.y + plot.height / 2, true);
		}
		g.setFont(getFont());
	}

	private void title(Graphics2D g, JCAxis a, int x, int y, boolean vertical) {
		if (a.title == null || a.title.length() == 0) return;
		Graphics2D t = (Graphics2D) g.create();
		t.setFont(a.titleFont != null ? a.titleFont : getFont());
		t.setColor(Color.black);
		int w = t.getFontMetrics().stringWidth(a.title);
		if (vertical) { t.rotate(-Math.PI / 2, x, y); t.drawString(a.title, x - w / 2, y + t.getFontMetrics().getAscent()); }
		else t.drawString(a.title, x - w / 2, y);
		t.dispose();
	}

	private void xTick(Graphics2D g, FontMetrics fm, JCAxis xa, int x, String s) {
		int b = plot.y + plot.height;
		if (xa.gridVisible) { g.setColor(xa.gridStyle.lineColor); g.drawLine(x, plot.y, x, b); }
		g.setColor(Color.black);
		g.drawLine(x, b, x, b + 3);
		g.drawString(s, x - fm.stringWidth(s) / 2, b + 4 + fm.getAscent());
	}

	private void series(Graphics2D g, ChartDataView view, Map<String, Point> points) {
		double[] xr = range(view.getXAxis()), yr = range(view.getYAxis());
		int base = py(yr, Math.max(yr[0], Math.min(0, yr[1]))), shown = 0, k = 0;
		for (int s = 0; s < view.getNumSeries(); s++) if (view.getSeries(s).shown()) shown++;
		for (int s = 0; s < view.getNumSeries(); s++) {
			double[] x = view.x(s), y = view.source.getYSeries(s);
			if (y == null || !view.getSeries(s).shown()) continue;
			g.setColor(view.getSeries(s).color());
			g.setStroke(new BasicStroke(Math.max(1, view.getSeries(s).style.lineWidth)));
			Path2D line = new Path2D.Double();
			Polygon area = new Polygon();
			boolean pen = false;
			for (int i = 0; i < y.length && i < x.length; i++) {
				if (view.hole(y[i])) { pen = false; continue; }
				int px = px(xr, x[i]), py = py(yr, y[i]);
				points.put(key(view, s, i), new Point(px, py));
				if (view.chartType == 0 || view.chartType == 1) {
					double slot = (double) plot.width / y.length, bw = slot * ((JCBarChartFormat) view.getChartFormat()).clusterWidth / 100 / shown;
					int bx = (int) (px - bw * shown / 2 + k * bw);
					g.fillRect(bx, Math.min(py, base), Math.max(1, (int) bw - 1), Math.abs(base - py));
				} else {
					if (pen) line.lineTo(px, py); else line.moveTo(px, py);
					if (area.npoints == 0) area.addPoint(px, base);
					area.addPoint(px, py);
					pen = true;
				}
			}
			if (view.chartType == 5 || view.chartType == 15) {
				if (area.npoints > 0) area.addPoint(area.xpoints[area.npoints - 1], base);
				Color c = g.getColor();
				g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 120));
				g.fill(area);
				g.setColor(c);
			}
			if (view.chartType != 0 && view.chartType != 1) g.draw(line);
			k++;
		}
	}

	private void pies(Graphics2D g, ChartDataView view, FontMetrics fm, Map<String, Point> points) {
		JCPieChartFormat f = (JCPieChartFormat) view.getChartFormat();
		int np = 0;
		for (int s = 0; s < view.getNumSeries(); s++) { double[] y = view.source.getYSeries(s); if (y != null) np = Math.max(np, y.length); }
		List labels = view.getPointLabels();
		for (int p = 0; p < np; p++) {
			int cw = plot.width / np, d = Math.min(cw, plot.height - fm.getHeight()) - 2 * f.explodeOffset;
			if (d < 4) return;
			int cx = plot.x + p * cw + cw / 2, cy = plot.y + (plot.height - fm.getHeight()) / 2;
			double total = 0, start = 90;
			for (int s = 0; s < view.getNumSeries(); s++) total += value(view, s, p);
			for (int s = 0; s < view.getNumSeries() && total > 0; s++) {
				double ext = 360 * value(view, s, p) / total, mid = Math.toRadians(start + ext / 2);
				int off = f.exploded(p, s) ? f.explodeOffset : 0, ox = (int) (off * Math.cos(mid)), oy = (int) (-off * Math.sin(mid));
				g.setColor(view.getSeries(s).color());
				g.fillArc(cx - d / 2 + ox, cy - d / 2 + oy, d, d, (int) Math.round(start), (int) Math.round(ext));
				points.put(key(view, s, p), new Point(cx + ox + (int) (d * 0.35 * Math.cos(mid)), cy + oy - (int) (d * 0.35 * Math.sin(mid))));
				start += ext;
			}
			String l = labels != null && p < labels.size() ? plain(labels.get(p)) : "";
			g.setColor(Color.black);
			g.drawString(l, cx - fm.stringWidth(l) / 2, cy + d / 2 + f.explodeOffset + fm.getAscent());
		}
	}

	private static double value(ChartDataView view, int s, int p) {
		double[] y = view.source.getYSeries(s);
		return y == null || p >= y.length || view.hole(y[p]) || y[p] < 0 || !view.getSeries(s).shown() ? 0 : y[p];
	}

	private void markers(Graphics2D g, ChartDataView view) {
		for (JCMarker m : view.markers) {
			double[] r = range(m.onYAxis ? view.getYAxis() : view.getXAxis());
			if (m.value < r[0] || m.value > r[1]) continue; // off the axis: not on the chart
			g.setColor(m.lineStyle.color);
			g.setStroke(new BasicStroke(1f));
			if (m.onYAxis) { int y = py(r, m.value); g.drawLine(plot.x, y, plot.x + plot.width, y); }
			else { int x = px(r, m.value); g.drawLine(x, plot.y, x, plot.y + plot.height); }
		}
	}

	private void label(Graphics2D g, JCChartLabel l, Map<String, Point> points) {
		Point p = null;
		if (l.attachMethod == 2 && l.dataCoord != null && chart.getNumData() > 0)
			p = new Point(px(range(chart.getDataView(0).getXAxis()), l.dataCoord.x), py(range(chart.getDataView(0).getYAxis()), l.dataCoord.y));
		else if (l.attachMethod == 3 && l.dataIndex != null)
			p = points.get(key(l.dataIndex.view, l.dataIndex.series, l.dataIndex.point));
		if (p == null || l.component == null) return;
		Dimension d = l.component.getPreferredSize();
		pane.paintComponent(g, l.component, this, p.x - d.width / 2, p.y - d.height / 2, d.width, d.height, true);
	}
}
