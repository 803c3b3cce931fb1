/*
 * Builds a text area that holds at most the node's length in characters, 256 by default.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.FixedLengthTextArea;

import javax.swing.JComponent;

/**
 * Builds a FixedLengthTextArea holding at most the node's length (default 256).
 */
public class FixedLengthTextAreaProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		FixedLengthTextArea area = new FixedLengthTextArea(node.getInt("length", 256));
		// Rows and columns default to 0, so the text and the layout decide the preferred size.
		area.setRows(node.getInt("rows", 0));
		area.setColumns(node.getInt("columns", 0));
		// Long lines wrap at word boundaries rather than in the middle of words.
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return area;
	}
}
