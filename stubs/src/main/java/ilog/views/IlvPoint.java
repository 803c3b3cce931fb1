// Stand-in for the diagram and graph-layout library: a point.
package ilog.views;

import java.awt.geom.Point2D;

public class IlvPoint extends Point2D.Float {
	public IlvPoint() {
	}

	public IlvPoint(float x, float y) {
		super(x, y);
	}
}
