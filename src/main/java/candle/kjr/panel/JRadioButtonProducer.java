package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Builds a JRadioButton showing the node's text. Buttons naming the same group in one panel
 * exclude each other.
 */
public class JRadioButtonProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		JRadioButton b = new JRadioButton(node.getAttribute("text"));
		// Groups are kept per panel as client properties named "group:" plus the group. Buttons
		// without a group all share "group:null".
		String key = "group:" + node.getAttribute("group");
		ButtonGroup group = (ButtonGroup)panel.getClientProperty(key);
		// The first button naming a group creates it.
		if (group == null)
			panel.putClientProperty(key, group = new ButtonGroup());
		group.add(b);
		return b;
	}
}
