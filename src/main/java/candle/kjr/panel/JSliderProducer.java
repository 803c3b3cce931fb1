package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JSlider;

/**
 * Builds a JSlider from 0 to the node's max (default 100).
 */
public class JSliderProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// The slider starts at the middle of its range, e.g. 50 for the default max of 100.
		return new JSlider(0, node.getInt("max", 100));
	}
}
