// Stand-in for the diagram and graph-layout library: drags the view's contents.
package ilog.views.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvTransformer;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class IlvPanInteractor extends IlvManagerViewInteractor {
	private Point last_;

	public void mousePressed(MouseEvent e) {
		last_ = e.getPoint();
	}

	public void mouseDragged(MouseEvent e) {
		IlvManagerView v = getManagerView();
		IlvTransformer t = new IlvTransformer();
		t.translate(e.getX() - last_.x, e.getY() - last_.y);
		t.concatenate(v.getTransformer());
		v.setTransformer(t);
		last_ = e.getPoint();
	}
}
