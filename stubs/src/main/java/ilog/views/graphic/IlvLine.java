// Stand-in for the diagram and graph-layout library: a straight line.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class IlvLine extends IlvGraphic {
	private float x1_, y1_, x2_, y2_;

	public IlvLine(float x1, float y1, float x2, float y2) {
		x1_ = x1;
		y1_ = y1;
		x2_ = x2;
		y2_ = y2;
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return IlvTransformer.apply(new IlvRect(Math.min(x1_, x2_), Math.min(y1_, y2_), Math.abs(x2_ - x1_), Math.abs(y2_ - y1_)), t);
	}

	public void draw(Graphics2D g, IlvTransformer t) {
		g.setColor(getForeground());
		g.draw(t.createTransformedShape(new Line2D.Float(x1_, y1_, x2_, y2_)));
	}

	public void translate(float dx, float dy) {
		x1_ += dx;
		x2_ += dx;
		y1_ += dy;
		y2_ += dy;
	}
}
