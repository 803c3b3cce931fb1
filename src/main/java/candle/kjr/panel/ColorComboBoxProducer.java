package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.ColorComboBox;

import javax.swing.JComponent;

/**
 * Builds an empty ColorComboBox; its handler adds the thresholds.
 */
public class ColorComboBoxProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// The node's attributes are not read; the box starts with no entries.
		return new ColorComboBox();
	}
}
