package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.util.Colors;

import java.awt.Color;
import java.awt.Font;

/**
 * A table cell shown as text with its own colours and font: the text of a percent (or other)
 * value, whose number is kept as a long when the text is one, and the key of its format (an
 * image or resource key such as "Critical_Event").
 */
public class LinearCell implements java.io.Serializable {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public static Color cellDefaultBackground = Colors.tableBackground();
	public static Color cellDefaultForeground = Colors.tableText();
	public static Font cellDefaultFont = new Font("SansSerif", Font.PLAIN, 12);
	public static Font cellDefaultBoldFont = cellDefaultFont.deriveFont(Font.BOLD);

	private final String text;
	private final String format;
	private long value;
	/**
	 * Defaults are read when the cell is made; changing a static default later affects only cells
	 * made after.
	 */
	private Color background = cellDefaultBackground, foreground = cellDefaultForeground;
	private Font font = cellDefaultFont;

	public LinearCell(String percentRep) {
		this(percentRep, null);
	}

	public LinearCell(String percentRep, String formatString) {
		text = percentRep;
		format = formatString;
		try {
			// Text that is not a whole number, such as "45.5", leaves the value 0, as does null
			// text; spaces are trimmed first, so " 45 " gives 45.
			value = Long.parseLong(percentRep.trim());
		} catch (RuntimeException notNumber) {
		}
	}

	public long getValue() {
		return value;
	}

	public String getFormat() {
		return format;
	}

	public void setCellBackground(Color c) {
		background = c;
	}

	public Color getCellBackground() {
		return background;
	}

	public void setCellForeground(Color c) {
		foreground = c;
	}

	public Color getCellForeground() {
		return foreground;
	}

	public void setCellFont(Font f) {
		font = f;
	}

	public Font getCellFont() {
		return font;
	}

	public String toString() {
		return text;
	}
}
