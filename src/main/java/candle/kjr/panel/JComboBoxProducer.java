/*
 * Builds a combo box whose choices are the node's '|'-separated items; CPanel.load may later
 * replace its model or select a value.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Builds a JComboBox offering the node's items.
 */
public class JComboBoxProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		return new JComboBox(items(node));
	}
}
