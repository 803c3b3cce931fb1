// Stand-in for the diagram and graph-layout library: a link layout; it routes links only, and the stand-in's links are straight, so it moves nothing.
package ilog.views.graphlayout.link;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

public class IlvLinkLayout extends IlvGraphLayout {
	protected void place(List<IlvGraphic> nodes, List<IlvLinkImage> links, Map<IlvGraphic, Point2D> centres) {
		nodes.clear();
	}
}
