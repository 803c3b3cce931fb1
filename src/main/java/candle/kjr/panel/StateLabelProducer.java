package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.StateLabel;

import javax.swing.JComponent;

/**
 * Builds a StateLabel showing the node's text; its handler sets the state image.
 */
public class StateLabelProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// Built with no image and no text; the text is set next from the node.
		StateLabel label = new StateLabel(null, null);
		label.setText(node.getAttribute("text"));
		return label;
	}
}
