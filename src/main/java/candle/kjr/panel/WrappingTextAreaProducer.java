package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * Builds a read-only JTextArea that wraps the node's text at word ends, shown like a label.
 */
public class WrappingTextAreaProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		JTextArea area = new JTextArea(node.getAttribute("text"), node.getInt("rows", 0), node.getInt("columns", 0));
		// Lines wrap at word ends within the width that columns gives.
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// Not editable and not opaque, so the text reads like a label on the panel's background.
		area.setEditable(false);
		area.setOpaque(false);
		return area;
	}
}
