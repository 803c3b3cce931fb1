// Stand-in for the topology viewer library: nine buttons (NW, N, NE, W, centre, E, SW, S, SE) that pan the graphic of a viewer.
package com.ibm.ps.tv.apputil;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvViewer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class TvPanControl extends JPanel {
	public TvPanControl(ITvViewer viewer, String[] labels) {
		super(new GridLayout(3, 3));
		TvViewer v = (TvViewer) viewer;
		for (int i = 0; i < 9; i++) {
			int dx = i % 3 - 1, dy = i / 3 - 1;
			JButton b = new JButton(new Icon() {
				public void paintIcon(Component c, Graphics g, int x, int y) {
					g.fillOval(x + 3 + dx * 3, y + 3 + dy * 3, 3, 3);
				}

				public int getIconWidth() {
					return 9;
				}

				public int getIconHeight() {
					return 9;
				}
			});
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setToolTipText(labels[i]);
			b.addActionListener(e -> {
				if (dx == 0 && dy == 0)
					v.centerInWindow();
				else
					v.pan(-dx * v.getGuiComponent().getWidth() / 4, -dy * v.getGuiComponent().getHeight() / 4);
				v.getGuiComponent().repaint();
			});
			add(b);
		}
	}
}
