// Stand-in for the chart/gauge library: one legend entry (text or other contents, symbol, size and position).
package com.klg.jclass.util.legend;

import java.awt.Dimension;
import java.awt.Point;

public class JCLegendItem {
	public Object contents;
	public Object symbol;
	public Dimension textDim;
	public Point pos;
	public int drawType;
	public boolean itemTextTruncated;
}
