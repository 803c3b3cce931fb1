/*
 * Maps a panel tree node to a duration editor limited to days, hours and minutes; no node
 * attribute is read.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.DurationSpinner;

import javax.swing.JComponent;

/**
 * Builds a DurationSpinner without its seconds field.
 */
public class MinuteDurationSpinnerProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// With false the seconds spinner is left out, so getDuration always returns a multiple of
		// 60.
		return new DurationSpinner(false);
	}
}
