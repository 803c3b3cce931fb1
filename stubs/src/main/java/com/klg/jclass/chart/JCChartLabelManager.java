// Stand-in for the chart/gauge library: holds the labels a chart shows.
package com.klg.jclass.chart;

import java.util.List;

public interface JCChartLabelManager {
	List getChartLabels();
	void addChartLabel(JCChartLabel label);
	void removeChartLabel(JCChartLabel label);
	void removeAllChartLabels();
}
