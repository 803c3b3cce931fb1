package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Color;
import java.awt.Component;

/**
 * A foreground and a background colour applied together to a component.
 */
public class ColorPair
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private Color fg;
	private Color bg;

	public ColorPair(Color fg, Color bg)
	{
		this.fg = fg;
		this.bg = bg;
	}

	/**
	 * Both colours are set even when null; a null colour makes the component inherit its parent's.
	 */
	public void applyTo(Component c)
	{
		c.setForeground(fg);
		c.setBackground(bg);
	}
}
