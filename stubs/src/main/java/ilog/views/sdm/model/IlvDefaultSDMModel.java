// Stand-in for the diagram and graph-layout library: an SDM model holding default nodes and links in a list.
package ilog.views.sdm.model;

import ilog.views.sdm.IlvSDMModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class IlvDefaultSDMModel implements IlvSDMModel {
	private final List<Object> objects_ = new ArrayList<>();

	public Enumeration getObjects() {
		return Collections.enumeration(new ArrayList<>(objects_));
	}

	/** An ID not yet used: the one asked for ("obj" when none), else it with a number added. */
	public String allocID(String id) {
		String base = id == null || id.isEmpty() ? "obj" : id, r = base;
		for (int n = 1; find(r) != null; n++)
			r = base + n;
		return r;
	}

	private Object find(String id) {
		for (Object o : objects_)
			if (id.equals(getID(o)))
				return o;
		return null;
	}

	/**
	 * The parent argument is ignored in this stub, so every object joins one flat list, unlike the
	 * library, where a non-null parent makes the object that parent's child.
	 */
	public void addObject(Object object, Object parent, Object before) {
		IlvDefaultSDMNode n = (IlvDefaultSDMNode) object;
		if (n.getID() == null || find(n.getID()) != null)
			n.setID(allocID(n.getID() != null ? n.getID() : n.getTag()));
		int at = objects_.indexOf(before);
		objects_.add(at < 0 ? objects_.size() : at, object);
	}

	public void removeObject(Object object) {
		objects_.remove(object);
	}

	public boolean isLink(Object object) {
		return object instanceof IlvDefaultSDMLink;
	}

	public Object getFrom(Object link) {
		return ((IlvDefaultSDMLink) link).getFrom();
	}

	public Object getTo(Object link) {
		return ((IlvDefaultSDMLink) link).getTo();
	}

	public String getID(Object object) {
		return ((IlvDefaultSDMNode) object).getID();
	}

	public Object getObjectProperty(Object object, String property) {
		return ((IlvDefaultSDMNode) object).getProperty(property);
	}

	public void setObjectProperty(Object object, String property, Object value) {
		((IlvDefaultSDMNode) object).setProperty(property, value);
	}

	public Object createNode(String tag) {
		return new IlvDefaultSDMNode(tag);
	}

	public Object createLink(String tag) {
		return new IlvDefaultSDMLink(tag);
	}
}
