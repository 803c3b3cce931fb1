// Stand-in for the chart/gauge library: a legend laid out in several columns (placed below the chart).
package com.klg.jclass.util.legend;

public class JCMultiColLegend extends JCLegend {
	public void setNumColumns(int n) { numColumns = Math.max(1, n); revalidate(); repaint(); }
}
