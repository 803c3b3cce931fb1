package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.awt.Color;

/**
 * The text area view's defaults: the colours a text area takes when its state stores none.
 */
public class TextAreaAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Both are shared java.awt.Color constants, which cannot be changed, so every text area can
	 * use the same objects.
	 */
	public static final Color defaultFColor = Color.black;
	public static final Color defaultBColor = Color.white;
}
