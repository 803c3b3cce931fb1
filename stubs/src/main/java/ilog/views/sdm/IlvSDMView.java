// Stand-in for the diagram and graph-layout library: a manager view of an SDM engine; shows the model objects' "tooltiptext", zooms with the wheel when asked, and, as a palette with drag enabled, drops a copy of a clicked node on its target view (through the target engine's XML connector, if any, else into its model) or, for a clicked link, links the next two nodes clicked in the target view with a copy.
package ilog.views.sdm;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.util.IlvXMLConnector;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

public class IlvSDMView extends IlvManagerView {
	private final IlvSDMEngine engine_;
	private IlvSDMView target_;
	private boolean dragEnabled_, wheelZooming_;
	private IlvDefaultSDMLink link_;
	private Object linkFrom_;

	public IlvSDMView(IlvSDMEngine engine) {
		super(engine.getGrapher(), null);
		engine_ = engine;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object o = objectAt(e);
				if (dragEnabled_ && target_ != null && o instanceof IlvDefaultSDMLink)
					target_.link_ = (IlvDefaultSDMLink) ((IlvDefaultSDMLink) o).copy();
				else if (dragEnabled_ && target_ != null && o instanceof IlvDefaultSDMNode) {
					IlvDefaultSDMNode copy = ((IlvDefaultSDMNode) o).copy();
					copy.setProperty("x", null);
					copy.setProperty("y", null);
					target_.drop(copy);
				} else if (link_ != null && o != null && !engine_.getModel().isLink(o)) {
					if (linkFrom_ != null && linkFrom_ != o) {
						link_.setFrom((IlvDefaultSDMNode) linkFrom_);
						link_.setTo((IlvDefaultSDMNode) o);
						drop(link_);
						link_ = null;
					}
					linkFrom_ = link_ == null ? null : o;
				}
			}
		});
		addMouseWheelListener(e -> {
			if (wheelZooming_)
				zoom(new IlvPoint(e.getX(), e.getY()), e.getWheelRotation() < 0 ? 1.25 : 0.8, e.getWheelRotation() < 0 ? 1.25 : 0.8, true);
		});
	}

	private void drop(Object object) {
		IlvXMLConnector c = engine_.getXMLConnector();
		if (c != null)
			c.dropObjects(getModel(), Collections.singletonList(object));
		else
			getModel().addObject(object, null, null);
		repaint();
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
