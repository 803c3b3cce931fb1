/*
 * Builds a check box labelled with the node's text. It starts unchecked, and CPanel.load selects
 * it only when the bound value equals Boolean.TRUE.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Builds a JCheckBox showing the node's text.
 */
public class JCheckBoxProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return new JCheckBox(node.getAttribute("text"));
	}
}
