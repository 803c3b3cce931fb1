// Stand-in for the diagram and graph-layout library: how an SDM engine draws a model node: its icon ("Icon", a URL) over its name, at its "x" and "y".
package ilog.views.sdm;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

class SDMNodeGraphic extends IlvGraphic {
	private static final Font FONT = new Font("Dialog", Font.PLAIN, 11);
	private final IlvSDMEngine engine_;
	private final Object node_;
	private float x_, y_;

	/** Where the node goes when its model gives no place. */
	SDMNodeGraphic(IlvSDMEngine engine, Object node, float x, float y) {
		engine_ = engine;
		node_ = node;
		x_ = x;
		y_ = y;
	}

	private Object property(String name) {
		return engine_.getModel().getObjectProperty(node_, name);
	}

	private float coordinate(String name, float otherwise) {
		Object v = property(name);
		return v == null ? otherwise : Float.parseFloat(v.toString());
	}

	private ImageIcon icon() {
		Object url = property("Icon");
		ImageIcon i = url instanceof URL ? new ImageIcon((URL) url) : null;
		return i != null && i.getImageLoadStatus() == java.awt.MediaTracker.COMPLETE ? i : null;
	}

	public IlvRect boundingBox(IlvTransformer t) {
		ImageIcon i = icon();
		float w = i == null ? 24 : i.getIconWidth(), h = i == null ? 24 : i.getIconHeight();
		return IlvTransformer.apply(new IlvRect(coordinate("x", x_) - w / 2, coordinate("y", y_) - h / 2, w, h), t);
	}

	public void draw(Graphics2D g, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		ImageIcon i = icon();
		if (i != null)
			g.drawImage(i.getImage(), (int) r.x, (int) r.y, (int) r.width, (int) r.height, null);
		else {
			g.setColor(Color.lightGray);
			g.fill(r);
			g.setColor(Color.darkGray);
			g.draw(r);
		}
		Object name = property("name");
		if (name != null) {
			g.setFont(FONT);
			g.setColor(Color.black);
			FontMetrics fm = g.getFontMetrics();
			g.drawString(name.toString(), (float) (r.getCenterX() - fm.stringWidth(name.toString()) / 2.0), (float) r.getMaxY() + fm.getAscent());
		}
	}

	/** Moves the node, keeping its place in its model. */
	public void translate(float dx, float dy) {
		Point2D.Float p = new Point2D.Float(coordinate("x", x_) + dx, coordinate("y", y_) + dy);
		engine_.getModel().setObjectProperty(node_, "x", Float.toString(p.x));
		engine_.getModel().setObjectProperty(node_, "y", Float.toString(p.y));
		x_ = p.x;
		y_ = p.y;
	}
}
