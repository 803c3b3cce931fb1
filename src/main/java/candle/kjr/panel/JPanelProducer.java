package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds a JPanel with the node's layout holding its children; text gives it a titled border.
 */
public class JPanelProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		JPanel p = new JPanel(layout(node.getAttribute("layout")));
		// Only a panel with text, written or from res, gets a border, titled with that text.
		if (node.getAttribute("text") != null)
			p.setBorder(BorderFactory.createTitledBorder(node.getAttribute("text")));
		// The children are built into p by buildChildren.
		return buildChildren(p, node, dialog, okMenu, panel);
	}
}
