// Stand-in for the chart/gauge library: a gauge (header, gauge area, footer) that paints its scale, ranges, ticks, centre and needles plainly.
package com.klg.jclass.gauge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

public abstract class JCGauge extends JComponent {
	JCAbstractScale scale;
	private final Vector needles = new Vector();
	private JComponent area, footer;
	private final JLabel header = new JLabel("", JLabel.CENTER);
	final CellRendererPane pane = new CellRendererPane();

	JCGauge() {
		setLayout(new BorderLayout());
		setFont(new Font("Dialog", Font.PLAIN, 11));
		add(header, BorderLayout.NORTH);
		add(pane, BorderLayout.WEST);
		setGaugeArea(new JComponent() { });
		setFooter(new JLabel("", JLabel.CENTER));
	}

	public JCScale getScale() { return scale; }
	public void setScale(JCAbstractScale s) { scale = s; repaint(); }
	public Vector getTicks() { return scale == null ? null : scale.getTicks(); }
	public void addTick(JCTick t) { if (scale != null) scale.addTick(t); }
	public Vector getNeedles() { return needles; }
	public void addNeedle(JCAbstractNeedle n) { needles.add(n); repaint(); }
	public void addNeedle(JCAbstractNeedle n, int i) { needles.add(i, n); repaint(); }
	public JComponent getHeader() { return header; }
	public JComponent getFooter() { return footer; }

	public void setFooter(JComponent f) {
		if (footer != null) remove(footer);
		footer = f;
		if (f != null) add(f, BorderLayout.SOUTH);
		revalidate();
	}

	public JComponent getGaugeArea() { return area; }
	public void setGaugeArea(JComponent a) {
		if (area != null) remove(area);
		area = a;
		a.setOpaque(false);
		add(a, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	void paintCenter(Graphics2D g) { }

	@Override
	protected void paintComponent(Graphics g0) {
		Rectangle r = area.getBounds();
		if (scale == null || r.width < 10 || r.height < 10) return;
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(getFont());
		Border b = scale.getBorder();
		if (b != null) {
			b.paintBorder(scale, g, r.x, r.y, r.width, r.height);
			Insets in = b.getBorderInsets(scale);
			r = new Rectangle(r.x + in.left, r.y + in.top, r.width - in.left - in.right, r.height - in.top - in.bottom);
		}
		scale.fit(r, g.getFontMetrics());
		scale.paintScale(g);
		for (Component c : area.getComponents()) if (c instanceof JCAbstractRange && ((JCAbstractRange) c).scale == scale) ((JCAbstractRange) c).paintRange(g);
		for (Object t : scale.getTicks()) { Graphics2D tg = (Graphics2D) g.create(); ((JCTick) t).paint(tg, this); tg.dispose(); }
		paintCenter(g);
		for (Object n : needles) if (((JCAbstractNeedle) n).scale == scale) ((JCAbstractNeedle) n).paintNeedle(g);
		g.dispose();
	}
}
