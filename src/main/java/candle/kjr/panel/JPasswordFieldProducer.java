package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * Builds a JPasswordField with the node's columns; as a text component it binds to its field like
 * a JTextField.
 */
public class JPasswordFieldProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// Starts empty: a text attribute is not shown, and only columns is read, default 0.
		return new JPasswordField(node.getInt("columns", 0));
	}
}
