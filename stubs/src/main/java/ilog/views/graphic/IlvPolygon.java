// Stand-in for the diagram and graph-layout library: a polygon, filled with the background unless fill is off.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class IlvPolygon extends IlvGraphic implements IlvPolyPointsInterface {
	private IlvPoint[] points_;
	private boolean fill_ = true;

	public IlvPolygon(IlvPoint[] points) {
		points_ = points;
	}

	public void setFillOn(boolean fill) {
		fill_ = fill;
	}

	public int getPointsCardinal() {
		return points_.length;
	}

	public IlvPoint getPointAt(int index, IlvTransformer t) {
		Point2D p = t == null ? points_[index] : t.transform(points_[index], null);
		return new IlvPoint((float) p.getX(), (float) p.getY());
	}

	public void movePoint(int index, float x, float y, IlvTransformer t) {
		try {
			Point2D p = t == null ? new Point2D.Float(x, y) : t.inverseTransform(new Point2D.Float(x, y), null);
			points_[index] = new IlvPoint((float) p.getX(), (float) p.getY());
		} catch (NoninvertibleTransformException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private Shape shape(IlvTransformer t) {
		Path2D s = new Path2D.Float();
		for (int i = 0; i < points_.length; i++)
			if (i == 0)
				s.moveTo(points_[i].x, points_[i].y);
			else
				s.lineTo(points_[i].x, points_[i].y);
		s.closePath();
		return t == null ? s : t.createTransformedShape(s);
	}

	public IlvRect boundingBox(IlvTransformer t) {
		java.awt.geom.Rectangle2D b = shape(t).getBounds2D();
		return new IlvRect((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
	}

	public void draw(Graphics2D g, IlvTransformer t) {
		if (fill_) {
			g.setColor(getBackground());
			g.fill(shape(t));
		}
		g.setColor(getForeground());
		g.draw(shape(t));
	}

	public void translate(float dx, float dy) {
		for (int i = 0; i < points_.length; i++)
			points_[i] = new IlvPoint(points_[i].x + dx, points_[i].y + dy);
	}

	public IlvGraphic copy() {
		IlvPolygon c = (IlvPolygon) super.copy();
		c.points_ = points_.clone();
		return c;
	}
}
