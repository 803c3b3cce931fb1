// Stand-in for the chart/gauge library: supplies a legend's items, one list per group.
package com.klg.jclass.util.legend;

import java.awt.FontMetrics;
import java.util.List;

public interface JCLegendPopulator {
	List getLegendItems(FontMetrics fm);
}
