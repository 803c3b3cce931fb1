/*
 * Builds a text field limited to the node's length, 256 when absent, and sized by its columns, 0
 * by default. A non-numeric attribute makes getInt throw NumberFormatException.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.FixedLengthTextField;

import javax.swing.JComponent;

/**
 * Builds a FixedLengthTextField holding at most the node's length (default 256).
 */
public class FixedLengthTextFieldProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return new FixedLengthTextField(node.getInt("length", 256), node.getInt("columns", 0));
	}
}
