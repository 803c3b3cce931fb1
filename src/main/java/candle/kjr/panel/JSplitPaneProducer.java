package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Builds a JSplitPane, vertical when the node's orientation says so, with its first child left
 * (or top) and its second right (or bottom).
 */
public class JSplitPaneProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// Any orientation other than exactly "vertical" gives a horizontal split.
		JSplitPane split = new JSplitPane("vertical".equals(node.getAttribute("orientation"))
			? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
		return split(split, node, dialog, okMenu, panel);
	}

	/** Clears the default halves, then adds the children. */
	protected JComponent split(JSplitPane split, CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// With both sides empty, addChild can tell the first child from the later ones.
		split.setLeftComponent(null);
		split.setRightComponent(null);
		return buildChildren(split, node, dialog, okMenu, panel);
	}

	protected void addChild(JComponent parent, JComponent child, CPanelTreeNode node)
	{
		JSplitPane split = (JSplitPane)parent;
		// The first child fills the left (top) side. Every later child replaces the right (bottom)
		// one, so a third child displaces the second.
		if (split.getLeftComponent() == null)
			split.setLeftComponent(child);
		else
			split.setRightComponent(child);
	}
}
