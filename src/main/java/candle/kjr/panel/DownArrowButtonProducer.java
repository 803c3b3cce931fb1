/*
 * Builds a DownArrowButton without reading any attribute; the parent's buildChildren names it and
 * sets its tip.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.DownArrowButton;

import javax.swing.JComponent;

/**
 * Builds a DownArrowButton.
 */
public class DownArrowButtonProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return new DownArrowButton();
	}
}
