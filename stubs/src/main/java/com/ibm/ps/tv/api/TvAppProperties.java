// Stand-in for the topology viewer library: layered application properties, such as the renderer and table plug-ins.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuCodePlugin;
import com.ibm.ps.reuse.data.RuHierarchicalDataMap;
import com.ibm.ps.reuse.data.RuMetaData;

public class TvAppProperties extends RuHierarchicalDataMap {
	public TvAppProperties(RuMetaData md) {
		super(md);
	}

	public void setPlugin(String key, RuCodePlugin plugin) {
		setObject(key, plugin);
	}

	public RuCodePlugin getPlugin(String key) {
		return (RuCodePlugin) getObject(key);
	}
}
