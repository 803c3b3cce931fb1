/*
 * Builds a label showing the node's text. A res entry wins over a text attribute because the
 * parser writes text after copying the attributes.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Builds a JLabel showing the node's text.
 */
public class JLabelProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return new JLabel(node.getAttribute("text"));
	}
}
