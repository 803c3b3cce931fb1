// Stand-in for the diagram and graph-layout library: a rectangle.
package ilog.views;

import java.awt.geom.Rectangle2D;

public class IlvRect extends Rectangle2D.Float {
	public IlvRect() {
	}

	public IlvRect(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public boolean inside(float x, float y) {
		return contains(x, y);
	}
}
