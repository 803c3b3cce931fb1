// Stand-in for the diagram and graph-layout library: the earth model of a projection.
package ilog.views.maps.projection;

public class IlvEllipsoid {
	/** A sphere of the earth's mean radius, in meters. */
	public static final IlvEllipsoid SPHERE = new IlvEllipsoid(6370997);
	private final double a_;

	private IlvEllipsoid(double a) {
		a_ = a;
	}

	/** The equatorial radius in meters. */
	public double getA() {
		return a_;
	}
}
