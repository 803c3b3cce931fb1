// Stand-in for the diagram and graph-layout library: a manager view of an SDM engine; shows the model objects' "tooltiptext", zooms with the wheel when asked, and, as a palette with drag enabled, adds a copy of a clicked object to its target view's model.
package ilog.views.sdm;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.sdm.model.IlvDefaultSDMNode;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class IlvSDMView extends IlvManagerView {
	private final IlvSDMEngine engine_;
	private IlvSDMView target_;
	private boolean dragEnabled_, wheelZooming_;

	public IlvSDMView(IlvSDMEngine engine) {
		super(engine.getGrapher(), null);
		engine_ = engine;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object o = objectAt(e);
				if (dragEnabled_ && target_ != null && o instanceof IlvDefaultSDMNode && !engine_.getModel().isLink(o)) {
					target_.getModel().addObject(((IlvDefaultSDMNode) o).copy(), null, null);
					target_.repaint();
				}
			}
		});
		addMouseWheelListener(e -> {
			if (wheelZooming_)
				zoom(new IlvPoint(e.getX(), e.getY()), e.getWheelRotation() < 0 ? 1.25 : 0.8, e.getWheelRotation() < 0 ? 1.25 : 0.8, true);
		});
	}

	public IlvSDMEngine getSDMEngine() {
		return engine_;
	}

	public IlvSDMModel getModel() {
		return engine_.getModel();
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled_ = enabled;
	}

	public void setTargetView(IlvSDMView target) {
		target_ = target;
	}

	public void setWheelZoomingEnabled(boolean enabled) {
		wheelZooming_ = enabled;
	}

	private Object objectAt(MouseEvent e) {
		IlvGraphic g = getManager().getObject(new IlvPoint(e.getX(), e.getY()), this);
		return g == null ? null : engine_.getObject(g);
	}

	public String getToolTipText(MouseEvent e) {
		Object o = objectAt(e);
		return o == null ? null : (String) engine_.getModel().getObjectProperty(o, "tooltiptext");
	}

	protected void paintComponent(Graphics g) {
		engine_.sync();
		super.paintComponent(g);
	}
}
