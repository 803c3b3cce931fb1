// Stand-in for the diagram and graph-layout library: a named coordinate system made by a projection.
package ilog.views.maps.srs.coordsys;

import ilog.views.maps.projection.IlvProjection;

public class IlvProjectedCoordinateSystem {
	private final String name_;
	private final IlvProjection projection_;

	public IlvProjectedCoordinateSystem(String name, IlvProjection projection) {
		name_ = name;
		projection_ = projection;
	}

	public IlvProjection getProjection() {
		return projection_;
	}

	public String toString() {
		return name_;
	}
}
