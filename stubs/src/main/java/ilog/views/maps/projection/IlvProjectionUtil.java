// Stand-in for the diagram and graph-layout library: projection helpers.
package ilog.views.maps.projection;

import ilog.views.IlvPoint;

public class IlvProjectionUtil {
	public static double DegreeToRadian(double degrees) {
		return Math.toRadians(degrees);
	}

	/** Reads degrees, minutes and seconds ("45:30:10N", "122 15 W", "-12d30"); S and W, or a leading minus, make it negative. */
	public static double DMSToRadian(String dms) {
		String[] parts = dms.trim().split("[^0-9.]+");
		double deg = 0, div = 1;
		for (String p : parts)
			if (!p.isEmpty()) {
				deg += Double.parseDouble(p) / div;
				div *= 60;
			}
		String s = dms.trim().toUpperCase();
		return Math.toRadians(s.startsWith("-") || s.endsWith("S") || s.endsWith("W") ? -deg : deg);
	}

	/** Turns y over, between map (y up) and manager (y down) coordinates. */
	public static void invertY(IlvPoint p) {
		p.y = -p.y;
	}
}
