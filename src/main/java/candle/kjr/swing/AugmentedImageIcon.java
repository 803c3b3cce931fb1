package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * An image icon painted with small glyph images over it, each at its own offset into the icon.
 */
public class AugmentedImageIcon extends ImageIcon
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** A glyph image and the offset it is painted at; an empty glyph has no image. */
	public static class Glyph extends ImageIcon
	{
		int x;
		int y;

		/**
		 * An empty glyph has no image, so paintIcon skips it.
		 */
		Glyph()
		{
		}

		Glyph(Image image, int x, int y)
		{
			super(image);
			this.x = x;
			this.y = y;
		}

		public Image getGlyph()
		{
			return getImage();
		}
	}

	private Vector glyphs = new Vector();

	public AugmentedImageIcon(Image image)
	{
		super(image);
	}

	public AugmentedImageIcon(Image image, Image glyph, int x, int y)
	{
		super(image);
		setGlyph(createGlyph(glyph, x, y));
	}

	public static ImageIcon createGlyph(Image image, int x, int y)
	{
		return new Glyph(image, x, y);
	}

	/** Adds a glyph; a plain icon is painted at the icon's corner. */
	public void setGlyph(ImageIcon glyph)
	{
		// Appends after the last slot, including any null gaps left by setGlyph(index, glyph).
		setGlyph(glyphs.size(), glyph instanceof Glyph ? (Glyph)glyph : new Glyph(glyph.getImage(), 0, 0));
	}

	/** Puts a glyph at index, replacing any there. */
	public void setGlyph(int index, Glyph glyph)
	{
		// Growing the vector fills skipped slots with null, which paintIcon and getGlyph both
		// tolerate.
		if (index >= glyphs.size())
			glyphs.setSize(index + 1);
		glyphs.setElementAt(glyph, index);
	}

	/** The glyph at index, or an empty one. */
	public Glyph getGlyph(int index)
	{
		Glyph g = index < glyphs.size() ? (Glyph)glyphs.elementAt(index) : null;
		// Never returns null, so callers need no check.
		return g == null ? new Glyph() : g;
	}

	/**
	 * Glyph offsets are relative to the icon's origin, so the glyphs move with the icon.
	 */
	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		super.paintIcon(c, g, x, y);
		for (int i = 0; i < glyphs.size(); i++)
		{
			Glyph glyph = (Glyph)glyphs.elementAt(i);
			if (glyph != null && glyph.getGlyph() != null)
				g.drawImage(glyph.getGlyph(), x + glyph.x, y + glyph.y, c);
		}
	}
}
