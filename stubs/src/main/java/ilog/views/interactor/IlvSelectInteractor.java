// Stand-in for the diagram and graph-layout library: selects objects by clicking (shift adds) and moves the selected objects by dragging; its own mouse listeners hear the view's mouse events after it.
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

public class IlvSelectInteractor extends IlvManagerViewInteractor {
	private final List<MouseListener> listeners_ = new ArrayList<>();
	private IlvPoint last_;

	/** The stand-in always shows the objects being moved, moving them opaquely. */
	public void setShowingMovingObject(boolean showing) {
	}

	public void setOpaqueMove(boolean opaque) {
	}

	public void addMouseListener(MouseListener l) {
		listeners_.add(l);
	}

	public void mousePressed(MouseEvent e) {
		IlvManager m = getManagerView().getManager();
		IlvGraphic g = m.getObject(new IlvPoint(e.getX(), e.getY()), getManagerView());
		last_ = toManager(e.getPoint());
		if (!e.isShiftDown() && (g == null || !m.isSelected(g)))
			for (IlvGraphic s : m.getSelectedObjects())
				m.setSelected(s, false, false);
		if (g != null)
			m.setSelected(g, true, false);
		m.reDraw();
		for (MouseListener l : listeners_)
			l.mousePressed(e);
	}

	public void mouseDragged(MouseEvent e) {
		IlvPoint p = toManager(e.getPoint());
		IlvManager m = getManagerView().getManager();
		for (IlvGraphic s : m.getSelectedObjects())
			if (!(s instanceof IlvLinkImage))
				s.translate(p.x - last_.x, p.y - last_.y);
		last_ = p;
		m.reDraw();
	}

	public void mouseReleased(MouseEvent e) {
		for (MouseListener l : listeners_)
			l.mouseReleased(e);
	}

	public void mouseClicked(MouseEvent e) {
		for (MouseListener l : listeners_)
			l.mouseClicked(e);
	}
}
