package candle.fw.pres;

import candle.fw.FW_Globals;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * A table cell's value with its own look: the text shown, the format it was made for, and the
 * background, foreground and font it is painted with. Smallest form, for the severity cells.
 */
public class LinearCell implements java.io.Serializable {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public static final Color cellDefaultBackground = UIManager.getColor("Table.background");
	public static final Color cellDefaultForeground = UIManager.getColor("Table.foreground");
	public static final Font cellDefaultFont = UIManager.getFont("Table.font");
	public static final Font cellDefaultBoldFont = cellDefaultFont == null ? null : cellDefaultFont.deriveFont(Font.BOLD);

	private final String text;
	private final String format;
	private Color background, foreground;
	private Font font;

	public LinearCell(String text) {
		this(text, null);
	}

	/** The text and the key of the format it was made for (e.g. "Critical_Event"). */
	public LinearCell(String text, String format) {
		this.text = text;
		this.format = format;
	}

	public void setCellBackground(Color c) {
		background = c;
	}

	public void setCellForeground(Color c) {
		foreground = c;
	}

	public void setCellFont(Font f) {
		font = f;
	}

	public String toString() {
		return text;
	}
}
