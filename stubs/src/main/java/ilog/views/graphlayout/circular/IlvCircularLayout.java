// Stand-in for the diagram and graph-layout library: a circular layout: the nodes on one circle.
package ilog.views.graphlayout.circular;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

public class IlvCircularLayout extends IlvGraphLayout {
	protected void place(List<IlvGraphic> nodes, List<IlvLinkImage> links, Map<IlvGraphic, Point2D> centres) {
		double r = Math.max(SPACING, nodes.size() * SPACING / (2 * Math.PI));
		for (int i = 0; i < nodes.size(); i++) {
			double a = 2 * Math.PI * i / nodes.size();
			centres.put(nodes.get(i), new Point2D.Double(r + r * Math.cos(a), r + r * Math.sin(a)));
		}
	}
}
