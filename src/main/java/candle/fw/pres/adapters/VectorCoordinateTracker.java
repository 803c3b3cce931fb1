package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;

/**
 * The coordinate tracker of a vector map, whose manager coordinates are the projected points with
 * y flipped.
 */
public class VectorCoordinateTracker extends CoordinateTracker {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private IlvProjection projection;

	public VectorCoordinateTracker(GraphAdapter adapter) {
		super(adapter);
	}

	public void setProjection(IlvProjection projection) {
		this.projection = projection;
	}

	protected IlvCoordinate projected(IlvPoint p) {
		return projection != null ? new IlvCoordinate(p.x, -p.y) : null;
	}

	protected IlvProjection projection() {
		return projection;
	}
}
