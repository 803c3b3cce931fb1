// Stand-in for the topology viewer library: line dashes for resource types.
package com.ibm.ps.tv.api;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class TvDashLineFactory {
	public static Stroke getDottedLine() {
		return new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {2f, 3f}, 0f);
	}
}
