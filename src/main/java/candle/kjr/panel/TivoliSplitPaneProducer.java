/*
 * Builds a split pane from a panel tree node, taking its orientation from the node and passing the
 * pane to the inherited split method with the node's other arguments.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.swing.ui.TivoliSplitPane;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Builds a TivoliSplitPane laid out as JSplitPaneProducer does.
 */
public class TivoliSplitPaneProducer extends JSplitPaneProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// Only the exact value "vertical" stacks the halves; any other or missing orientation
		// gives side-by-side panes.
		TivoliSplitPane split = new TivoliSplitPane("vertical".equals(node.getAttribute("orientation"))
			? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT, true);
		return split(split, node, dialog, okMenu, panel);
	}
}
