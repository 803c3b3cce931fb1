/*
 * Builds a list of the node's '|'-separated items.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Builds a JList of the node's items.
 */
public class JListProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		JList list = new JList(items(node));
		// rows sets how many entries show without scrolling; when it is absent, eight are shown.
		list.setVisibleRowCount(node.getInt("rows", 8));
		return list;
	}
}
