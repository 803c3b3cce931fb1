// Stand-in for the diagram and graph-layout library: the equidistant cylindrical (plate carree) projection.
package ilog.views.maps.projection;

import java.awt.geom.Point2D;

public class IlvEquidistantCylindricalProjection extends IlvProjection {
	public void forward(Point2D p) throws IlvProjectionException {
		if (Math.abs(p.getY()) > Math.PI / 2 + 1e-9 || Double.isNaN(p.getX()))
			throw new IlvProjectionException("latitude out of range: " + p.getY());
		p.setLocation(radius() * (p.getX() - lon0_), radius() * (p.getY() - lat0_));
	}

	public void inverse(Point2D p) throws IlvProjectionException {
		p.setLocation(p.getX() / radius() + lon0_, p.getY() / radius() + lat0_);
		if (Math.abs(p.getY()) > Math.PI / 2 + 1e-9)
			throw new IlvProjectionException("point outside the map: " + p);
	}

	public String toString() {
		return IlvProjectionDictionary.EQUIDISTANT_CYLINDRICAL;
	}
}
