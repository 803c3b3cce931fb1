// Stand-in for the topology viewer library: a named connection of a resource type between two nodes (or the nodes of two resources).
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;

public class TvConnectionLink extends ATvMetaDataBasedInstance {
	public TvConnectionLink(RuMetaData md, String tag, String resType, String fromTag, String toTag, String name) {
		super(md, tag);
		setString("ref.rt", resType);
		setString("ref.from", fromTag);
		setString("ref.to", toTag);
		setString("name", name);
	}

	public String getFromRefTag() {
		return getString("ref.from");
	}

	public String getToRefTag() {
		return getString("ref.to");
	}
}
