// Stand-in for the diagram and graph-layout library: a tree layout; the stand-in places the nodes in rows by depth from the root.
package ilog.views.graphlayout.tree;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

public class IlvTreeLayout extends IlvGraphLayout {
	private IlvGraphic root_;

	public void setRoot(IlvGraphic root) {
		root_ = root;
	}

	public void setGlobalAlignment(int alignment) {
		parameters_.put("globalAlignment", alignment);
	}

	public void setFlowDirection(int direction) {
		parameters_.put("flowDirection", direction);
	}

	public void setParentChildOffset(float offset) {
		parameters_.put("parentChildOffset", offset);
	}

	public void setSiblingOffset(float offset) {
		parameters_.put("siblingOffset", offset);
	}

	protected void place(List<IlvGraphic> nodes, List<IlvLinkImage> links, Map<IlvGraphic, Point2D> centres) {
		placeInLevels(nodes, links, centres, root_);
	}
}
