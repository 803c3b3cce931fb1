// Stand-in for the chart/gauge library: a labelled line at one value of the x axis (or of the y axis).
package com.klg.jclass.chart;

public class JCMarker {
	final String label;
	final double value;
	final JCLineStyle lineStyle = new JCLineStyle();
	boolean onYAxis = true;

	public JCMarker(String label, double value) { this.label = label; this.value = value; }

	public String getLabel() { return label; }
	public JCLineStyle getLineStyle() { return lineStyle; }
	public void setAssociatedWithYAxis(boolean b) { onYAxis = b; }
}
