package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Image helpers.
 */
public class ImageUtil
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** Returns the two icons side by side, left first, centred on the taller one. */
	public static ImageIcon combine(ImageIcon left, ImageIcon right)
	{
		int w = left.getIconWidth(), h = Math.max(left.getIconHeight(), right.getIconHeight());
		BufferedImage img = new BufferedImage(w + right.getIconWidth(), h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		// Each icon is centred vertically. For example, a 16-high left icon beside a 10-high right
		// icon gives a height of 16, with the right icon drawn 3 pixels down.
		left.paintIcon(null, g, 0, (h - left.getIconHeight()) / 2);
		right.paintIcon(null, g, w, (h - right.getIconHeight()) / 2);
		g.dispose();
		return new ImageIcon(img);
	}
}
