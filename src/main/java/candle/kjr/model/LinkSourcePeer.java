package candle.kjr.model;

import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.TreePath;

/**
 * The source side of a link: offers the views a link may target from a navigator node.
 */
public interface LinkSourcePeer
{
	/** Returns the views that a link from this source may open for the node. */
	public ListModel getPotentialTargetViews(Object node);

	/** Makes the target for the view reached through path in tree. */
	public LinkTargetPeer getLinkTarget(String viewId, JTree tree, TreePath path);
}
