package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Builds a JTabbedPane with one tab per child, titled by the child's text.
 */
public class JTabbedPaneProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return buildChildren(new JTabbedPane(), node, dialog, okMenu, panel);
	}

	/**
	 * The title comes from the child's node, not the pane's; a child without text gets an untitled
	 * tab.
	 */
	protected void addChild(JComponent parent, JComponent child, CPanelTreeNode node)
	{
		((JTabbedPane)parent).addTab(node.getAttribute("text"), child);
	}
}
