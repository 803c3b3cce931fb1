// Stand-in for the diagram and graph-layout library: an image in a box (the image's own size when no box is given).
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

public class IlvIcon extends IlvGraphic {
	private final Image image_;
	private IlvRect rect_;

	public IlvIcon(Image image, IlvRect rect) {
		image_ = image;
		rect_ = rect != null ? rect : new IlvRect(0, 0, new ImageIcon(image).getIconWidth(), new ImageIcon(image).getIconHeight());
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return IlvTransformer.apply(new IlvRect(rect_.x, rect_.y, rect_.width, rect_.height), t);
	}

	public void draw(Graphics2D g, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		g.drawImage(image_, (int) r.x, (int) r.y, (int) r.width, (int) r.height, null);
	}

	public void translate(float dx, float dy) {
		rect_ = new IlvRect(rect_.x + dx, rect_.y + dy, rect_.width, rect_.height);
	}
}
