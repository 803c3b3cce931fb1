/*
 * Maps a panel tree node to an up-arrow button, ignoring the node, dialog, okMenu flag and panel.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.UpArrowButton;

import javax.swing.JComponent;

/**
 * Builds an UpArrowButton.
 */
public class UpArrowButtonProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// No attribute is read, so each such node gives an identical button.
		return new UpArrowButton();
	}
}
