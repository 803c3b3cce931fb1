// Stand-in for the diagram and graph-layout library: a node of an SDM model: a tag, an ID and named properties.
package ilog.views.sdm.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IlvDefaultSDMNode implements Cloneable {
	private final String tag_;
	private String id_;
	private Map<String, Object> properties_ = new LinkedHashMap<>();

	public IlvDefaultSDMNode(String tag) {
		tag_ = tag;
	}

	public String getTag() {
		return tag_;
	}

	public String getID() {
		return id_;
	}

	public void setID(String id) {
		id_ = id;
	}

	public Object getProperty(String name) {
		return properties_.get(name);
	}

	public void setProperty(String name, Object value) {
		properties_.put(name, value);
	}

	public Set<String> getPropertyNames() {
		return properties_.keySet();
	}

	/** A copy without an ID, with its own properties. */
	public IlvDefaultSDMNode copy() {
		try {
			IlvDefaultSDMNode c = (IlvDefaultSDMNode) clone();
			c.id_ = null;
			c.properties_ = new LinkedHashMap<>(properties_);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return getTag() + ":" + id_;
	}
}
