// Stand-in for the diagram and graph-layout library: handles the mouse on a manager view while set on it.
package ilog.views;

import java.awt.event.MouseAdapter;

public class IlvManagerViewInteractor extends MouseAdapter {
	private IlvManagerView view_;

	public IlvManagerView getManagerView() {
		return view_;
	}

	void attach(IlvManagerView view) {
		view_ = view;
		view.addMouseListener(this);
		view.addMouseMotionListener(this);
	}

	void detach() {
		view_.removeMouseListener(this);
		view_.removeMouseMotionListener(this);
		view_ = null;
	}

	/** The manager point under a view point. */
	protected IlvPoint toManager(java.awt.Point p) {
		try {
			java.awt.geom.Point2D m = view_.getTransformer().inverseTransform(p, null);
			return new IlvPoint((float) m.getX(), (float) m.getY());
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return new IlvPoint(p.x, p.y);
		}
	}
}
