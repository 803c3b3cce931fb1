// Stand-in for the topology viewer library: a data map layered over other maps; a value is looked up here, then in the layers from the top (index 0) down, then in the metadata defaults.
package com.ibm.ps.reuse.data;

import java.util.ArrayList;
import java.util.List;

public class RuHierarchicalDataMap extends RuDataMap {
	private final List layers_ = new ArrayList();

	public RuHierarchicalDataMap(RuMetaData md) {
		super(md);
	}

	protected Object find(String key) {
		Object o = super.find(key);
		for (int i = 0; o == null && i < layers_.size(); i++)
			o = ((RuDataMap) layers_.get(i)).find(key);
		return o;
	}

	public RuDataMap getLayer(int index) {
		return (RuDataMap) layers_.get(index);
	}

	/** Adds a layer below all others. */
	public void addLayer(RuDataMap layer) {
		layers_.add(layer);
	}

	/** Adds a layer at an index, or at the bottom when there are fewer layers. */
	public void addLayer(RuDataMap layer, int index) {
		layers_.add(Math.min(index, layers_.size()), layer);
	}

	public void insertLayer(RuDataMap layer, int index) {
		addLayer(layer, index);
	}

	public void replaceTopLayer(RuDataMap layer) {
		if (layers_.isEmpty())
			layers_.add(layer);
		else
			layers_.set(0, layer);
	}
}
