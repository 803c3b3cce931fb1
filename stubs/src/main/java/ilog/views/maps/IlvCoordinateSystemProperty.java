// Stand-in for the diagram and graph-layout library: the named property giving a manager's coordinate system.
package ilog.views.maps;

import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

public class IlvCoordinateSystemProperty {
	private final IlvProjectedCoordinateSystem system_;

	public IlvCoordinateSystemProperty(IlvProjectedCoordinateSystem system) {
		system_ = system;
	}

	public IlvProjectedCoordinateSystem getCoordinateSystem() {
		return system_;
	}
}
