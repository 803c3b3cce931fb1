// Stand-in for the chart/gauge library: a legend listing its populator's items (colour box and text); items of draw type 5 go to the renderer.
package com.klg.jclass.util.legend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public class JCLegend extends JComponent {
	private JCLegendPopulator populator;
	private JCLegendRenderer renderer;
	/** Where the chart places the legend. */
	public static final int EAST = 1, NORTHEAST = 2, SOUTHEAST = 4, WEST = 8, NORTHWEST = 16, SOUTH = 32, SOUTHWEST = 64, NORTH = 128;
	int anchor = EAST, numColumns = 1;
	boolean itemTextToolTipEnabled = true;

	public JCLegendPopulator getLegendPopulator() { return populator; }
	public void setLegendPopulator(JCLegendPopulator p) { populator = p; revalidate(); repaint(); }
	public void setLegendRenderer(JCLegendRenderer r) { renderer = r; repaint(); }
	public void setAnchor(int a) { anchor = a; if (getParent() instanceof com.klg.jclass.chart.JCChart) ((com.klg.jclass.chart.JCChart) getParent()).setLegend(this); }
	public int getAnchor() { return anchor; }
	public void setItemTextToolTipEnabled(boolean b) { itemTextToolTipEnabled = b; }
	public int getTruncateMode(int level) { return 0; }

	public String truncateString(Graphics g, String s, int width, int mode) {
		FontMetrics fm = g.getFontMetrics();
		if (fm.stringWidth(s) <= width) return s;
		for (int n = s.length() - 1; n > 0; n--) if (fm.stringWidth(s.substring(0, n) + "...") <= width) return s.substring(0, n) + "...";
		return "...";
	}

	private List<JCLegendItem> items(FontMetrics fm) {
		List<JCLegendItem> all = new ArrayList<>();
		if (populator != null && fm != null)
			for (Object l : populator.getLegendItems(fm)) for (Object i : (List) l) if (((JCLegendItem) i).contents != null) all.add((JCLegendItem) i);
		return all;
	}

	private Dimension cell(List<JCLegendItem> items, FontMetrics fm) {
		int w = 0;
		for (JCLegendItem i : items) w = Math.max(w, i.textDim != null ? i.textDim.width : fm.stringWidth(String.valueOf(i.contents)));
		return new Dimension(w + 24, fm.getHeight() + 4);
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || getFont() == null) return super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		List<JCLegendItem> items = items(fm);
		Dimension c = cell(items, fm);
		int rows = (items.size() + numColumns - 1) / numColumns;
		return new Dimension(c.width * Math.min(numColumns, Math.max(1, items.size())) + 8, c.height * rows + 8);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		List<JCLegendItem> items = items(fm);
		Dimension c = cell(items, fm);
		for (int n = 0; n < items.size(); n++) {
			JCLegendItem i = items.get(n);
			int x = 4 + (n % numColumns) * c.width, y = 4 + (n / numColumns) * c.height;
			i.pos = new Point(x + 16, y);
			if (i.textDim == null) i.textDim = new Dimension(fm.stringWidth(String.valueOf(i.contents)), fm.getHeight());
			if (i.symbol instanceof Color) { g.setColor((Color) i.symbol); g.fillRect(x, y + 3, 10, 10); }
			g.setColor(Color.black);
			if (i.drawType != 5) g.drawString(String.valueOf(i.contents), x + 16, y + fm.getAscent());
			else if (renderer != null) renderer.drawLegendItem(g, getFont(), i);
		}
	}
}
