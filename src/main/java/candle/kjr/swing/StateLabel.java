package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * An opaque label showing a state's image (as in a table cell) on the given background.
 */
public class StateLabel extends JLabel
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public StateLabel(Image image, Color background)
	{
		// A null image leaves the label without an icon.
		super("", image == null ? null : new ImageIcon(image), LEADING);
		// With no background the label stays transparent and the parent shows through.
		setOpaque(background != null);
		setBackground(background);
	}
}
