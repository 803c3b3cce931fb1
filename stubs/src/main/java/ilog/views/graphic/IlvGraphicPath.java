// Stand-in for the diagram and graph-layout library: several paths drawn as one graphic, by a draw rule (0 stroke, 1 fill, 2 both).
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

public class IlvGraphicPath extends IlvGraphic {
	private final IlvPointArray[] paths_;
	private final int drawRule_;

	public IlvGraphicPath(IlvPointArray[] paths, int drawRule) {
		paths_ = paths;
		drawRule_ = drawRule;
	}

	public int getDrawRule() {
		return drawRule_;
	}

	public int getNumPaths() {
		return paths_.length;
	}

	public IlvPointArray[] getPaths() {
		return paths_;
	}

	private Path2D shape() {
		Path2D s = new Path2D.Float();
		for (IlvPointArray a : paths_)
			for (int i = 0; i < a.getPoints().length; i++)
				if (i == 0)
					s.moveTo(a.getPoints()[i].x, a.getPoints()[i].y);
				else
					s.lineTo(a.getPoints()[i].x, a.getPoints()[i].y);
		return s;
	}

	public IlvRect boundingBox(IlvTransformer t) {
		java.awt.geom.Rectangle2D b = shape().getBounds2D();
		return IlvTransformer.apply(new IlvRect((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight()), t);
	}

	public void draw(Graphics2D g, IlvTransformer t) {
		java.awt.Shape s = t.createTransformedShape(shape());
		if (drawRule_ != 0) {
			g.setColor(getBackground());
			g.fill(s);
		}
		if (drawRule_ != 1) {
			g.setColor(getForeground());
			g.draw(s);
		}
	}

	public void translate(float dx, float dy) {
		for (IlvPointArray a : paths_)
			for (IlvPoint p : a.getPoints())
				p.setLocation(p.x + dx, p.y + dy);
	}
}
