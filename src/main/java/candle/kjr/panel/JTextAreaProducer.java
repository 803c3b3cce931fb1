package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * Builds a JTextArea with the node's text, rows and columns.
 */
public class JTextAreaProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// rows and columns default to 0, leaving the size to the text; a null text starts empty.
		return new JTextArea(node.getAttribute("text"), node.getInt("rows", 0), node.getInt("columns", 0));
	}
}
