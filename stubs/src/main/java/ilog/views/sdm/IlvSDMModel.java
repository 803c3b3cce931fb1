// Stand-in for the diagram and graph-layout library: a model of nodes and links with properties, shown by an SDM engine.
package ilog.views.sdm;

import java.util.Enumeration;

public interface IlvSDMModel {
	Enumeration getObjects();

	/** Adds an object (given an ID if it has none or a taken one), before another or at the end; the stand-in has no groups, so parent is not used. */
	void addObject(Object object, Object parent, Object before);

	void removeObject(Object object);

	boolean isLink(Object object);

	Object getFrom(Object link);

	Object getTo(Object link);

	String getID(Object object);

	Object getObjectProperty(Object object, String property);

	void setObjectProperty(Object object, String property, Object value);

	/** A new node or link of the tag, for reading a model (not yet added). */
	Object createNode(String tag);

	Object createLink(String tag);
}
