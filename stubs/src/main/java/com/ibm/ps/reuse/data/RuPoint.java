// Stand-in for the topology viewer library: a point, or a named anchor of the view ("center", "nw", ...).
package com.ibm.ps.reuse.data;

import java.awt.Point;

public class RuPoint extends Point {
	private final String anchor_;

	public RuPoint(int x, int y) {
		super(x, y);
		anchor_ = null;
	}

	public RuPoint(Point p) {
		this(p.x, p.y);
	}

	public RuPoint(String anchor) {
		anchor_ = anchor;
	}

	/** The anchor name, or null for a plain point. */
	public String getAnchor() {
		return anchor_;
	}
}
