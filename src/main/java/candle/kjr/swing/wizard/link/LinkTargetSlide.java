package candle.kjr.swing.wizard.link;

import candle.kjr.JR_Globals;
import candle.kjr.swing.wizard.Slide;

/**
 * The link wizard slide that picks the link's target; getData reads the target from its panel.
 */
public abstract class LinkTargetSlide extends Slide
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Declared void, so the target read from the panel is not handed back here.
	 */
	public abstract void getData();
}
