package candle.kjr.util;

import candle.kjr.JR_Globals;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import javax.swing.UIManager;

/**
 * The colours of the look and feel that panels, tables and charts share, and colour strings:
 * "R,G,B" (as buildColorString writes them), "#RRGGBB" or "0xRRGGBB" (as mapColor writes them)
 * and the colour names of java.awt.Color such as "red".
 */
public class Colors {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * The look and feel may lack a key, so dflt stands in. The colour is looked up on every call,
	 * so a changed look and feel takes effect at once.
	 */
	private static Color ui(String key, Color dflt) {
		Color c = UIManager.getColor(key);
		return c != null ? c : dflt;
	}

	public static Color borderTextForeground() {
		return ui("TitledBorder.titleColor", Color.black);
	}

	public static Color dialogBackground() {
		return ui("Panel.background", Color.lightGray);
	}

	public static Color tableBackground() {
		return ui("Table.background", Color.white);
	}

	public static Color tableText() {
		return ui("Table.foreground", Color.black);
	}

	public static Color tableSelectedBackground() {
		return ui("Table.selectionBackground", Color.blue);
	}

	public static Color tableSelectedText() {
		return ui("Table.selectionForeground", Color.white);
	}

	public static Color tableGrid() {
		return ui("Table.gridColor", Color.gray);
	}

	public static Color treeInactiveText() {
		return ui("textInactiveText", Color.gray);
	}

	public static Color chartGrid() {
		return Color.lightGray;
	}

	public static Color chartMarker() {
		return Color.darkGray;
	}

	/** The colour a string names, or null when it names none. */
	public static Color parseColor(String s) {
		if (s == null || (s = s.trim()).length() == 0)
			return null;
		try {
			// A comma after the first character means "R,G,B". A missing part or a value outside
			// 0..255 throws inside the try, so the result is null.
			if (s.indexOf(',') > 0) {
				StringTokenizer st = new StringTokenizer(s, ",");
				return new Color(Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()),
						Integer.parseInt(st.nextToken().trim()));
			}
			if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X"))
				return new Color(Integer.parseInt(s.substring(s.charAt(0) == '#' ? 1 : 2), 16));
			// Names are matched against the public Color fields of java.awt.Color without regard
			// to case, so "Red" and "RED" both give red.
			for (Field f : Color.class.getFields())
				if (f.getType() == Color.class && f.getName().equalsIgnoreCase(s))
					return (Color) f.get(null);
		} catch (Exception e) {
		}
		return null;
	}

	/** The "R,G,B" string of a colour. */
	public static String buildColorString(Color c) {
		return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	/** The "#RRGGBB" form of a colour string, or the string itself when it names no colour. */
	public static String mapColor(String s) {
		Color c = parseColor(s);
		// Masking drops the alpha byte of getRGB, so red gives "#FF0000".
		return c == null ? s : String.format("#%06X", c.getRGB() & 0xFFFFFF);
	}
}
