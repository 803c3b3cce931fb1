// Stand-in for the chart/gauge library: the style of a series (fill, line and symbol) or of an axis grid.
package com.klg.jclass.chart;

import java.awt.Color;

public class JCChartStyle {
	Color lineColor = Color.lightGray, fillColor, symbolColor;
	/**
	 * Patterns and symbols are stored but never drawn here, unlike JClass.
	 */
	int lineWidth = 2, linePattern, symbolShape, symbolSize = 4, fillPattern;

	public void setLineColor(Color c) { lineColor = c; }
	public Color getLineColor() { return lineColor; }
	public void setFillColor(Color c) { fillColor = c; }
	public Color getFillColor() { return fillColor; }
	public void setLineWidth(int w) { lineWidth = w; }
	public int getLineWidth() { return lineWidth; }
	public void setLinePattern(int p) { linePattern = p; }
	public void setSymbolShape(int s) { symbolShape = s; }
	public void setSymbolSize(int s) { symbolSize = s; }
	public void setSymbolColor(Color c) { symbolColor = c; }
	public void setFillPattern(int p) { fillPattern = p; }
}
