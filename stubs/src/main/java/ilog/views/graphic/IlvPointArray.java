// Stand-in for the diagram and graph-layout library: the points of one path of a graphic path.
package ilog.views.graphic;

import ilog.views.IlvPoint;

public class IlvPointArray {
	private final IlvPoint[] points_;

	public IlvPointArray(IlvPoint[] points) {
		points_ = points;
	}

	public IlvPoint[] getPoints() {
		return points_;
	}
}
