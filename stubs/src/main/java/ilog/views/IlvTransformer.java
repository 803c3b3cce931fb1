// Stand-in for the diagram and graph-layout library: the transformation from manager to view coordinates (identity when new).
package ilog.views;

import java.awt.geom.AffineTransform;

public class IlvTransformer extends AffineTransform {
	public IlvTransformer() {
	}

	public IlvTransformer(AffineTransform t) {
		super(t);
	}

	/** The box of a rectangle once transformed; the rectangle itself for a null transformer. */
	public static IlvRect apply(IlvRect r, IlvTransformer t) {
		if (t == null)
			return r;
		java.awt.geom.Rectangle2D b = t.createTransformedShape(r).getBounds2D();
		return new IlvRect((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
	}
}
