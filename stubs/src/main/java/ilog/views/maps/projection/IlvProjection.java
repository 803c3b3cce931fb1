// Stand-in for the diagram and graph-layout library: a map projection from longitude and latitude (radians) to x and y in its unit, and back; the point given is changed in place.
package ilog.views.maps.projection;

import ilog.views.maps.IlvLinearUnit;

import java.awt.geom.Point2D;

public abstract class IlvProjection {
	private IlvEllipsoid ellipsoid_ = IlvEllipsoid.SPHERE;
	private IlvLinearUnit unit_ = IlvLinearUnit.METER;
	protected double lon0_, lat0_;

	public IlvEllipsoid getEllipsoid() {
		return ellipsoid_;
	}

	public void setEllipsoid(IlvEllipsoid e) {
		ellipsoid_ = e;
	}

	public IlvLinearUnit getUnit() {
		return unit_;
	}

	public void setUnit(IlvLinearUnit unit) {
		unit_ = unit;
	}

	/** The centre of the projection, in radians. */
	public void setLLCenter(double lon, double lat) {
		lon0_ = lon;
		lat0_ = lat;
	}

	/** The radius of the earth in the projection's unit. */
	protected double radius() {
		return unit_.fromMeters(ellipsoid_.getA());
	}

	public abstract void forward(Point2D p) throws IlvProjectionException;

	public abstract void inverse(Point2D p) throws IlvProjectionException;
}
