// Stand-in for the diagram and graph-layout library: a map coordinate (longitude and latitude in radians, or projected x and y).
package ilog.views.maps;

import java.awt.geom.Point2D;

public class IlvCoordinate extends Point2D.Double {
	public IlvCoordinate() {
	}

	public IlvCoordinate(double x, double y) {
		super(x, y);
	}
}
