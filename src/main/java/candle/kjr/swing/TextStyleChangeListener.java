package candle.kjr.swing;

import java.util.EventListener;

/**
 * Hears a TextStylePane: its font, text colour or background colour changed.
 */
public interface TextStyleChangeListener extends EventListener
{
	/**
	 * Called for a change of font name, size, bold or italic alike.
	 */
	public void fontChanged(TextStyleChangeEvent e);

	public void fgColorChanged(TextStyleChangeEvent e);

	public void bgColorChanged(TextStyleChangeEvent e);
}
