// Stand-in for the diagram and graph-layout library: zooms the view onto a dragged box (or twice in at a click).
package ilog.views.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class IlvZoomViewInteractor extends IlvManagerViewInteractor {
	private Point start_;

	public void mousePressed(MouseEvent e) {
		start_ = e.getPoint();
	}

	public void mouseReleased(MouseEvent e) {
		IlvManagerView v = getManagerView();
		int w = Math.abs(e.getX() - start_.x), h = Math.abs(e.getY() - start_.y);
		if (w < 4 || h < 4) {
			v.zoom(new IlvPoint(e.getX(), e.getY()), 2, 2, true);
			return;
		}
		double s = Math.min(v.getWidth() / (double) w, v.getHeight() / (double) h);
		IlvTransformer t = new IlvTransformer();
		t.translate(v.getWidth() / 2.0, v.getHeight() / 2.0);
		t.scale(s, s);
		t.translate(-(start_.x + e.getX()) / 2.0, -(start_.y + e.getY()) / 2.0);
		t.concatenate(v.getTransformer());
		v.setTransformer(t);
	}
}
