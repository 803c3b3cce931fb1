// Stand-in for the diagram and graph-layout library: a label in a filled box.
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.awt.Graphics2D;

public class IlvFilledLabel extends LabelBox {
	public IlvFilledLabel(IlvPoint center, String label) {
		super(center, label, 2);
	}

	void frame(Graphics2D g, IlvRect r) {
		g.setColor(getForeground());
		g.draw(r);
	}
}
