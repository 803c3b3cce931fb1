// Stand-in for the diagram and graph-layout library: a uniform length edges layout; the stand-in places the nodes on a grid.
package ilog.views.graphlayout.uniformlengthedges;

import ilog.views.graphlayout.IlvGraphLayout;

public class IlvUniformLengthEdgesLayout extends IlvGraphLayout {
	public void setForceFitToLayoutRegion(boolean fit) {
		parameters_.put("forceFitToLayoutRegion", fit);
	}
}
