// Stand-in for the diagram and graph-layout library: shows an SDM model in a grapher (a plain graphic per node, a link image per link), keeping the two in step; it keeps the style sheet it is given but draws plainly.
package ilog.views.sdm;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.util.IlvXMLConnector;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class IlvSDMEngine {
	private final IlvGrapher grapher_ = new IlvGrapher();
	private final Map<Object, IlvGraphic> graphics_ = new IdentityHashMap<>();
	private UnaryOperator<IlvSDMModel> filter_ = UnaryOperator.identity();
	private IlvSDMModel model_ = new IlvDefaultSDMModel();
	private URL styleSheet_;
	private IlvXMLConnector connector_;

	public IlvSDMModel getModel() {
		return model_;
	}

	public void setModel(IlvSDMModel model) {
		model_ = filter_.apply(model);
		sync();
	}

	/** Wraps this and every later model (an undo manager does so). */
	public void setModelFilter(UnaryOperator<IlvSDMModel> filter) {
		filter_ = filter;
		model_ = filter.apply(model_);
	}

	public URL getStyleSheet() {
		return styleSheet_;
	}

	public void setStyleSheet(URL css) {
		styleSheet_ = css;
	}

	/** The connector reading and writing the model's XML, also for objects dropped on its views; null for none. */
	public IlvXMLConnector getXMLConnector() {
		return connector_;
	}

	public void setXMLConnector(IlvXMLConnector connector) {
		connector_ = connector;
	}

	public IlvGrapher getGrapher() {
		sync();
		return grapher_;
	}

	public Enumeration getAllObjects() {
		return model_.getObjects();
	}

	/** The model object a graphic shows, or null. */
	public Object getObject(IlvGraphic g) {
		for (Map.Entry<Object, IlvGraphic> e : graphics_.entrySet())
			if (e.getValue() == g)
				return e.getKey();
		return null;
	}

	public void setSelected(Object object, boolean selected) {
		IlvGraphic g = graphics_.get(object);
		if (g != null)
			grapher_.setSelected(g, selected, true);
	}

	public List<Object> getSelectedObjects() {
		List<Object> l = new ArrayList<>();
		for (IlvGraphic g : grapher_.getSelectedObjects())
			if (getObject(g) != null)
				l.add(getObject(g));
		return l;
	}

	/** Adds graphics for new model objects (placing a node that has no place, on a grid) and drops those of removed ones. */
	public void sync() {
		List<Object> objects = Collections.list(model_.getObjects());
		for (Object o : new ArrayList<>(graphics_.keySet()))
			if (!objects.contains(o))
				grapher_.removeObject(graphics_.remove(o), false);
		for (Object o : objects)
			if (!model_.isLink(o) && !graphics_.containsKey(o)) {
				int slot = grapher_.getNodes().size();
				IlvGraphic g = new SDMNodeGraphic(this, o, 80 + slot % 5 * 170, 50 + slot / 5 * 100);
				if (o instanceof IlvDefaultSDMNode && ((IlvDefaultSDMNode) o).getProperty("x") == null) {
					((IlvDefaultSDMNode) o).setProperty("x", Float.toString(80 + slot % 5 * 170));
					((IlvDefaultSDMNode) o).setProperty("y", Float.toString(50 + slot / 5 * 100));
				}
				graphics_.put(o, g);
				grapher_.addNode(g, 0, false);
			}
		for (Object o : objects)
			if (model_.isLink(o) && !graphics_.containsKey(o) && graphics_.get(model_.getFrom(o)) != null && graphics_.get(model_.getTo(o)) != null) {
				IlvLinkImage l = new IlvLinkImage(graphics_.get(model_.getFrom(o)), graphics_.get(model_.getTo(o)), true);
				graphics_.put(o, l);
				grapher_.addLink(l, 0, false);
			}
	}
}
