// Stand-in for the topology viewer library: layered viewer properties (name, mode, layout, colours, fonts, label attributes...).
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuAttributes;
import com.ibm.ps.reuse.data.RuHierarchicalDataMap;
import com.ibm.ps.reuse.data.RuMetaData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TvViewerProperties extends RuHierarchicalDataMap {
	private final PropertyChangeSupport pcs_ = new PropertyChangeSupport(this);

	public TvViewerProperties(RuMetaData md) {
		super(md);
	}

	/** The attribute group set here; a copy of the inherited one is set here on first use. */
	public RuAttributes getAttributes(String key) {
		if (!containsKey(key)) {
			RuAttributes inherited = (RuAttributes) getObject(key);
			setObject(key, inherited == null ? new RuAttributes() : inherited.copy());
		}
		return (RuAttributes) getObject(key);
	}

	public void setFlag(String key, long flags) {
		setObject(key, Long.valueOf(flags));
	}

	/** The values set in this layer, as text. */
	public String toInstanceString() {
		return super.toString();
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs_.addPropertyChangeListener(l);
	}

	public void firePropertyChange(String key, Object oldValue, Object newValue) {
		pcs_.firePropertyChange(key, oldValue, newValue);
	}
}
