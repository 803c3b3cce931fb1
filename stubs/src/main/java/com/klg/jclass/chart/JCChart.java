// Stand-in for the chart/gauge library: a chart component holding data views, a plot area, a legend, a header, a footer and chart labels.
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCMultiColLegend;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JCChart extends JComponent {
	private final List<ChartDataView> views = new ArrayList<>();
	private final JCChartArea area;
	private JCLegend legend;
	private JCChartLabelManager labelManager;
	private final Map<Integer, EventTrigger> triggers = new HashMap<>();
	private final Map<Integer, Boolean> interactions = new HashMap<>();
	private final JLabel header = new JLabel("", SwingConstants.CENTER), footer = new JLabel("", SwingConstants.CENTER);
	private final JPanel top = new JPanel(new BorderLayout()), bottom = new JPanel(new BorderLayout());

	public JCChart() {
		setLayout(new BorderLayout());
		setFont(new Font("Dialog", Font.PLAIN, 11));
		setBackground(Color.white);
		setOpaque(true);
		area = new JCChartArea(this);
		add(area, BorderLayout.CENTER);
		for (JPanel p : new JPanel[] { top, bottom }) p.setOpaque(false);
		header.setFont(new Font("Serif", Font.BOLD, 16));
		header.setVisible(false);
		footer.setVisible(false);
		top.add(header, BorderLayout.CENTER);
		bottom.add(footer, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(bottom, BorderLayout.SOUTH);
		views.add(new ChartDataView(this));
		setLegend(new JCLegend());
		setChartLabelManager(new JCDefaultChartLabelManager());
	}

	public ChartDataView getDataView(int i) { return views.get(i); }
	public int getNumData() { return views.size(); }
	public JCChartArea getChartArea() { return area; }
	public JCLegend getLegend() { return legend; }
	public JComponent getHeader() { return header; }
	public JComponent getFooter() { return footer; }

	/** Puts the view at index i (past the last: adds it). */
	public void setDataView(int i, ChartDataView v) {
		v.chart = this;
		if (i < views.size()) views.set(i, v); else views.add(v);
		repaint();
	}
	public void removeDataView(ChartDataView v) { if (views.indexOf(v) > 0) views.remove(v); repaint(); }

	public void setLegend(JCLegend l) {
		if (legend != null && legend.getParent() != null) legend.getParent().remove(legend);
		legend = l;
		if (l != null) {
			if (l.getLegendPopulator() == null) {
				JCChartLegendManager m = new JCChartLegendManager(this);
				l.setLegendPopulator(m);
				l.setLegendRenderer(m);
			}
			int a = l instanceof JCMultiColLegend ? JCLegend.SOUTH : l.getAnchor();
			if ((a & (JCLegend.NORTH | JCLegend.SOUTH)) != 0) (a == JCLegend.NORTH ? top : bottom).add(l, BorderLayout.NORTH);
			else add(l, (a & (JCLegend.WEST | JCLegend.NORTHWEST | JCLegend.SOUTHWEST)) != 0 ? BorderLayout.WEST : BorderLayout.EAST);
		}
		revalidate();
		repaint();
	}

	public JCChartLabelManager getChartLabelManager() { return labelManager; }
	public void setChartLabelManager(JCChartLabelManager m) {
		labelManager = m;
		if (m instanceof JCDefaultChartLabelManager) ((JCDefaultChartLabelManager) m).chart = this;
		repaint();
	}

	/**
	 * Triggers and interactions are only stored in these maps and nothing here reads them, so no
	 * mouse handling follows, whereas the real chart acts on them (zooming, panning and the like).
	 */
	public void setTrigger(int i, EventTrigger t) { triggers.put(i, t); }
	public void enableInteraction(int interaction, boolean enable) { interactions.put(interaction, enable); }

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) { g.setColor(getBackground()); g.fillRect(0, 0, getWidth(), getHeight()); }
	}
}
