// Stand-in for the diagram and graph-layout library: a graphic object of a manager, drawn plainly.
package ilog.views;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class IlvGraphic implements Cloneable {
	private String name_;
	private Color foreground_ = Color.black, background_ = Color.white;

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public Color getForeground() {
		return foreground_;
	}

	public void setForeground(Color c) {
		foreground_ = c;
	}

	public Color getBackground() {
		return background_;
	}

	public void setBackground(Color c) {
		background_ = c;
	}

	/** The box in view coordinates of the transformer, in manager coordinates for null. */
	public abstract IlvRect boundingBox(IlvTransformer t);

	public abstract void draw(Graphics2D g, IlvTransformer t);

	/** Moves the graphic in manager coordinates. */
	public abstract void translate(float dx, float dy);

	public IlvGraphic copy() {
		try {
			return (IlvGraphic) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
