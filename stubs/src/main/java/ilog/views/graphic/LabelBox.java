// Stand-in for the diagram and graph-layout library: base of the labels: a text in a box, the box given or sized to the text around a point.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

abstract class LabelBox extends IlvGraphic {
	static final Font FONT = new Font("Dialog", Font.PLAIN, 11);
	private IlvRect rect_;
	private final String label_;

	LabelBox(IlvRect rect, String label) {
		rect_ = rect;
		label_ = label;
	}

	LabelBox(IlvPoint center, String label, int margin) {
		Rectangle2D t = FONT.getStringBounds(label, new FontRenderContext(null, true, true));
		float w = (float) t.getWidth() + 2 * margin + 4, h = (float) t.getHeight() + 2 * margin + 2;
		rect_ = new IlvRect(center.x - w / 2, center.y - h / 2, w, h);
		label_ = label;
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return IlvTransformer.apply(new IlvRect(rect_.x, rect_.y, rect_.width, rect_.height), t);
	}

	public void translate(float dx, float dy) {
		rect_.x += dx;
		rect_.y += dy;
	}

	public IlvGraphic copy() {
		LabelBox c = (LabelBox) super.copy();
		c.rect_ = boundingBox(null);
		return c;
	}

	/** Draws the box's frame over its filled background. */
	abstract void frame(Graphics2D g, IlvRect r);

	public void draw(Graphics2D g, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		g.setColor(getBackground());
		g.fill(r);
		frame(g, r);
		g.setFont(FONT);
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		g.drawString(label_, (float) (r.getCenterX() - fm.stringWidth(label_) / 2.0), (float) (r.getCenterY() + (fm.getAscent() - fm.getDescent()) / 2.0));
	}
}
