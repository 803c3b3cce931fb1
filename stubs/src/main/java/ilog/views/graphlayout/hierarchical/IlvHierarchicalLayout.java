// Stand-in for the diagram and graph-layout library: a hierarchical layout; the stand-in places the nodes in rows by depth along the links.
package ilog.views.graphlayout.hierarchical;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

public class IlvHierarchicalLayout extends IlvGraphLayout {
	public void setLevelJustification(int justification) {
		parameters_.put("levelJustification", justification);
	}

	public void setFlowDirection(int direction) {
		parameters_.put("flowDirection", direction);
	}

	public void setGlobalLinkStyle(int style) {
		parameters_.put("globalLinkStyle", style);
	}

	public void setConnectorStyle(int style) {
		parameters_.put("connectorStyle", style);
	}

	protected void place(List<IlvGraphic> nodes, List<IlvLinkImage> links, Map<IlvGraphic, Point2D> centres) {
		placeInLevels(nodes, links, centres, null);
	}
}
