// Stand-in for the diagram and graph-layout library: a unit of length.
package ilog.views.maps;

public class IlvLinearUnit {
	public static final IlvLinearUnit METER = new IlvLinearUnit(1), KILOMETER = new IlvLinearUnit(1000);
	private final double meters_;

	private IlvLinearUnit(double meters) {
		meters_ = meters;
	}

	public double fromMeters(double meters) {
		return meters / meters_;
	}
}
