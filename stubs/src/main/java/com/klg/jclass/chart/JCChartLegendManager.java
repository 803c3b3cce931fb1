// Stand-in for the chart/gauge library: fills a legend with one list per data view (a heading item, then one item per series) and draws custom items.
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegendItem;
import com.klg.jclass.util.legend.JCLegendPopulator;
import com.klg.jclass.util.legend.JCLegendRenderer;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class JCChartLegendManager implements JCLegendPopulator, JCLegendRenderer {
	protected JCChart chart;

	public JCChartLegendManager(JCChart parent) { chart = parent; }

	public List getLegendItems(FontMetrics fm) {
		List<List<JCLegendItem>> lists = new ArrayList<>();
		for (int v = 0; v < chart.getNumData(); v++) {
			ChartDataView view = chart.getDataView(v);
			List<JCLegendItem> items = new ArrayList<>();
			items.add(new JCLegendItem());
			for (int s = 0; s < view.getNumSeries(); s++) {
				ChartDataViewSeries series = view.getSeries(s);
				if (!series.visibleInLegend || !series.included) continue;
				JCLegendItem item = new JCLegendItem();
				String text = series.getLabel() != null ? series.getLabel() : "";
				item.contents = text;
				item.symbol = series.color();
				item.textDim = new Dimension(fm.stringWidth(text), fm.getHeight());
				items.add(item);
			}
			lists.add(items);
		}
		return lists;
	}

	public void drawLegendItem(Graphics g, Font f, JCLegendItem item) {
		if (item.contents instanceof String && item.pos != null && item.textDim != null) {
			g.setFont(f);
			g.drawString((String) item.contents, item.pos.x, item.pos.y + item.textDim.height);
		}
	}
}
