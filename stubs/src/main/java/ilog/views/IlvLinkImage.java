// Stand-in for the diagram and graph-layout library: a link of a grapher, a straight line between the centres of two nodes, with an arrow when oriented.
package ilog.views;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class IlvLinkImage extends IlvGraphic {
	private final IlvGraphic from_, to_;
	private boolean oriented_;

	public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
		from_ = from;
		to_ = to;
		oriented_ = oriented;
	}

	public IlvGraphic getFrom() {
		return from_;
	}

	public IlvGraphic getTo() {
		return to_;
	}

	public void setOriented(boolean oriented) {
		oriented_ = oriented;
	}

	/** The points of the line in manager coordinates: from border to border of the two nodes, through any bends. */
	protected IlvPoint[] points() {
		return new IlvPoint[] {border(from_, to_.boundingBox(null)), border(to_, from_.boundingBox(null))};
	}

	/** Where the line from a node's centre towards a box leaves the node. */
	protected static IlvPoint border(IlvGraphic node, IlvRect toward) {
		IlvRect r = node.boundingBox(null);
		double dx = toward.getCenterX() - r.getCenterX(), dy = toward.getCenterY() - r.getCenterY();
		double f = Math.min(dx == 0 ? 1 : r.width / 2 / Math.abs(dx), dy == 0 ? 1 : r.height / 2 / Math.abs(dy));
		return new IlvPoint((float) (r.getCenterX() + dx * Math.min(1, f)), (float) (r.getCenterY() + dy * Math.min(1, f)));
	}

	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect r = null;
		for (IlvPoint p : points())
			if (r == null)
				r = new IlvRect(p.x, p.y, 0, 0);
			else
				r.add(p);
		return IlvTransformer.apply(r, t);
	}

	public void draw(Graphics2D g, IlvTransformer t) {
		IlvPoint[] pts = points();
		Point2D a = null, b = null;
		g.setColor(getForeground());
		for (IlvPoint p : pts) {
			a = b;
			b = t.transform(p, null);
			if (a != null)
				g.drawLine((int) a.getX(), (int) a.getY(), (int) b.getX(), (int) b.getY());
		}
		if (oriented_ && a != null) {
			double angle = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
			for (double side : new double[] {-0.4, 0.4})
				g.drawLine((int) b.getX(), (int) b.getY(), (int) (b.getX() - 9 * Math.cos(angle + side)), (int) (b.getY() - 9 * Math.sin(angle + side)));
		}
	}

	public void translate(float dx, float dy) {
	}
}
