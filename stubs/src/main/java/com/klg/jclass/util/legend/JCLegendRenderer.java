// Stand-in for the chart/gauge library: draws the legend items of the custom draw type.
package com.klg.jclass.util.legend;

import java.awt.Font;
import java.awt.Graphics;

public interface JCLegendRenderer {
	void drawLegendItem(Graphics g, Font f, JCLegendItem item);
}
