/*
 * Builds a plain arrow button pointing west. build reads no attribute; the name, tip and field
 * binding come later from the parent's buildChildren.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Builds a button with an arrow pointing back (west).
 */
public class BackArrowButtonProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return new BasicArrowButton(SwingConstants.WEST);
	}
}
