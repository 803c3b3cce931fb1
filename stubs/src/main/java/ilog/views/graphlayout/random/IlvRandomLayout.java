// Stand-in for the diagram and graph-layout library: a random layout: the nodes anywhere in a square that gives each room.
package ilog.views.graphlayout.random;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class IlvRandomLayout extends IlvGraphLayout {
	private final Random random_ = new Random();

	protected void place(List<IlvGraphic> nodes, List<IlvLinkImage> links, Map<IlvGraphic, Point2D> centres) {
		double side = Math.sqrt(nodes.size()) * SPACING * 1.5;
		for (IlvGraphic n : nodes)
			centres.put(n, new Point2D.Double(random_.nextDouble() * side, random_.nextDouble() * side));
	}
}
