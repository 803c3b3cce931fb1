// Stand-in for the diagram and graph-layout library: a topological mesh layout; the stand-in places the nodes on a grid.
package ilog.views.graphlayout.topologicalmesh;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

public class IlvTopologicalMeshLayout extends IlvGraphLayout {
	public void setStartingNode(IlvGraphic node) {
		parameters_.put("startingNode", node);
	}
}
