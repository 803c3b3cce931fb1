/*
 * Maps a panel tree node to a one-line text field, ignoring the dialog, okMenu flag and panel
 * passed to build.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Builds a JTextField with the node's text and columns.
 */
public class JTextFieldProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// A missing columns attribute falls back to 0, which lets Swing size the field from its
		// text.
		return new JTextField(node.getAttribute("text"), node.getInt("columns", 0));
	}
}
