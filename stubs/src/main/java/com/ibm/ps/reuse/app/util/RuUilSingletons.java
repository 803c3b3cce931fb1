// Stand-in for the topology viewer library: shared UI objects.
package com.ibm.ps.reuse.app.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class RuUilSingletons {
	private static ImageIcon defaultImage_;

	/** A plain grey square, shown where an image can't be found. */
	public static synchronized ImageIcon getDefaultImage() {
		if (defaultImage_ == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.lightGray);
			g.fillRect(1, 1, 14, 14);
			g.setColor(Color.darkGray);
			g.drawRect(1, 1, 13, 13);
			g.dispose();
			defaultImage_ = new ImageIcon(img);
		}
		return defaultImage_;
	}
}
