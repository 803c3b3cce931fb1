/*
 * Builds a scroll pane around the node's child.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Builds a JScrollPane viewing its (single) child.
 */
public class JScrollPaneProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return buildChildren(new JScrollPane(), node, dialog, okMenu, panel);
	}

	/**
	 * A scroll pane takes its child as the viewport view rather than through add. With several
	 * children each one replaces the one before, so only the last is shown, though all are
	 * registered in the panel.
	 */
	protected void addChild(JComponent parent, JComponent child, CPanelTreeNode node)
	{
		((JScrollPane)parent).setViewportView(child);
	}
}
