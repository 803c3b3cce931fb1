package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Builds an empty JTable; its handler sets the model.
 */
public class JTableProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// Has no columns or rows until the handler sets a model.
		return new JTable();
	}
}
