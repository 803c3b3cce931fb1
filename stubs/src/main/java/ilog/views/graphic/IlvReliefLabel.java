// Stand-in for the diagram and graph-layout library: a label in a raised box.
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.awt.Color;
import java.awt.Graphics2D;

public class IlvReliefLabel extends LabelBox {
	private final int thickness_;

	public IlvReliefLabel(IlvRect rect, String label, int thickness) {
		super(rect, label);
		thickness_ = thickness;
	}

	public IlvReliefLabel(IlvPoint center, String label, int thickness) {
		super(center, label, thickness + 2);
		thickness_ = thickness;
	}

	void frame(Graphics2D g, IlvRect r) {
		g.setColor(Color.lightGray);
		for (int i = 0; i < thickness_; i++)
			g.draw3DRect((int) r.x + i, (int) r.y + i, (int) r.width - 2 * i - 1, (int) r.height - 2 * i - 1, true);
	}
}
