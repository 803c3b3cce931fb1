// Stand-in for the chart/gauge library: a list of chart labels that repaints its chart on change.
package com.klg.jclass.chart;

import java.util.ArrayList;
import java.util.List;

public class JCDefaultChartLabelManager implements JCChartLabelManager {
	JCChart chart;
	private List labels = new ArrayList();

	public List getChartLabels() { return labels; }
	public void setChartLabels(List l) { labels = l != null ? l : new ArrayList(); changed(); }
	public void addChartLabel(JCChartLabel l) { labels.add(l); changed(); }
	public void removeChartLabel(JCChartLabel l) { labels.remove(l); changed(); }
	public void removeAllChartLabels() { labels.clear(); changed(); }
	private void changed() { if (chart != null) chart.repaint(); }
}
