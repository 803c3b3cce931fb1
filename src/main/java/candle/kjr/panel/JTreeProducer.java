/*
 * Maps a panel tree node to a tree component with no content, ignoring every argument of build.
 */
package candle.kjr.panel;

import candle.kjr.JR_Globals;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Builds an empty JTree; its handler sets the model.
 */
public class JTreeProducer extends CPanelComponentProducer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean okMenu, CPanel panel)
	{
		// A model with a null root shows nothing until another model or root is installed.
		return new JTree(new DefaultTreeModel(null));
	}
}
