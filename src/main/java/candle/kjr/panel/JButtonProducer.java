/*
 * Builds a button labelled with the node's text attribute, which the parser also fills from res
 * through the bundle. Without either, the button has no text.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Builds a JButton showing the node's text.
 */
public class JButtonProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return new JButton(node.getAttribute("text"));
	}
}
