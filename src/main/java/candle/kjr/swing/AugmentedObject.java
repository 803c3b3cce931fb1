package candle.kjr.swing;

import java.util.Enumeration;

/**
 * An object carrying glyphs (AugmentedImageIcon.Glyph) to be drawn over its tree icon.
 */
public interface AugmentedObject
{
	/**
	 * Each element is an AugmentedImageIcon.Glyph holding its own offset into the icon.
	 */
	public Enumeration glyphs();
}
