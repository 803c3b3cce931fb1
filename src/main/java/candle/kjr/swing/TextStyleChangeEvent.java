/*
 * Carries a text style after a change: the source plus the font, text colour and background colour
 * passed in, stored as given with no checks on null and read back through three accessors.
 */
package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Color;
import java.awt.Font;
import java.util.EventObject;

/**
 * The font and colours a TextStylePane (the source) holds after a change.
 */
public class TextStyleChangeEvent extends EventObject
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private Font font;
	private Color fg;
	private Color bg;

	public TextStyleChangeEvent(Object source, Font font, Color fg, Color bg)
	{
		super(source);
		this.font = font;
		this.fg = fg;
		this.bg = bg;
	}

	public Font font()
	{
		return font;
	}

	public Color fgColor()
	{
		return fg;
	}

	public Color bgColor()
	{
		return bg;
	}
}
