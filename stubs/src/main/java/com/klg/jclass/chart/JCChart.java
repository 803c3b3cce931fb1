// Stand-in for the chart/gauge library: a chart component holding data views, a plot area, a legend and chart labels.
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

public class JCChart extends JComponent {
	private final List<ChartDataView> views = new ArrayList<>();
	private final JCChartArea area;
	private JCLegend legend;
	private JCChartLabelManager labelManager;
	private final Map<Integer, EventTrigger> triggers = new HashMap<>();
	private final Map<Integer, Boolean> interactions = new HashMap<>();

	public JCChart() {
		setLayout(new BorderLayout());
		setFont(new Font("Dialog", Font.PLAIN, 11));
		setBackground(Color.white);
		setOpaque(true);
		area = new JCChartArea(this);
		add(area, BorderLayout.CENTER);
		views.add(new ChartDataView(this));
		setLegend(new JCLegend());
		setChartLabelManager(new JCDefaultChartLabelManager());
	}

	public ChartDataView getDataView(int i) { return views.get(i); }
	public int getNumData() { return views.size(); }
	public JCChartArea getChartArea() { return area; }
	public JCLegend getLegend() { return legend; }

	public void setLegend(JCLegend l) {
		if (legend != null) remove(legend);
		legend = l;
		if (l != null) {
			if (l.getLegendPopulator() == null) {
				JCChartLegendManager m = new JCChartLegendManager(this);
				l.setLegendPopulator(m);
				l.setLegendRenderer(m);
			}
			add(l, l instanceof JCMultiColLegend ? BorderLayout.SOUTH : BorderLayout.EAST);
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

	public void setTrigger(int i, EventTrigger t) { triggers.put(i, t); }
	public void enableInteraction(int interaction, boolean enable) { interactions.put(interaction, enable); }

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) { g.setColor(getBackground()); g.fillRect(0, 0, getWidth(), getHeight()); }
	}
}
