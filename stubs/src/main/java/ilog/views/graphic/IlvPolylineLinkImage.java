// Stand-in for the diagram and graph-layout library: a link drawn through bend points.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;

public class IlvPolylineLinkImage extends IlvLinkImage {
	private final IlvPoint[] bends_;

	/** The bends may be null. */
	public IlvPolylineLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] bends) {
		super(from, to, oriented);
		bends_ = bends == null ? new IlvPoint[0] : bends;
	}

	protected IlvPoint[] points() {
		if (bends_.length == 0)
			return super.points();
		IlvPoint[] pts = new IlvPoint[bends_.length + 2];
		System.arraycopy(bends_, 0, pts, 1, bends_.length);
		IlvPoint first = bends_[0], last = bends_[bends_.length - 1];
		pts[0] = border(getFrom(), new IlvRect(first.x, first.y, 0, 0));
		pts[pts.length - 1] = border(getTo(), new IlvRect(last.x, last.y, 0, 0));
		return pts;
	}

	public void translate(float dx, float dy) {
		for (IlvPoint p : bends_)
			p.setLocation(p.x + dx, p.y + dy);
	}
}
