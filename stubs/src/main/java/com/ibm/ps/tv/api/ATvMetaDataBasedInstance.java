// Stand-in for the topology viewer library: base of the objects a viewer shows (resources, nodes, links, texts...), a data map known by its tag.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.reuse.data.RuMetaData;

public abstract class ATvMetaDataBasedInstance extends RuDataMap {
	protected ATvMetaDataBasedInstance(RuMetaData md, String tag) {
		super(md);
		setString("tag", tag);
	}

	public String getTag() {
		return getString("tag");
	}
}
