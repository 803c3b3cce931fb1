// Stand-in for the topology viewer library: the metadata of each kind of viewer object, by name.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;

import java.util.HashMap;
import java.util.Map;

public class TvListOfMetaData {
	private final Map map_ = new HashMap();

	public void replaceMetaData(String name, RuMetaData md) {
		map_.put(name, md);
	}

	private RuMetaData get(String name) {
		return (RuMetaData) map_.get(name);
	}

	public RuMetaData getAppProperties() {
		return get("app");
	}

	public RuMetaData getViewerProperties() {
		return get("viewer");
	}

	public RuMetaData getRes() {
		return get("res");
	}

	public RuMetaData getResType() {
		return get("rt");
	}

	public RuMetaData getStatus() {
		return get("status");
	}

	public RuMetaData getNodeForRes() {
		return get("nfr");
	}

	public RuMetaData getLinkForRes() {
		return get("lfr");
	}

	public RuMetaData getConnectionLink() {
		return get("cl");
	}

	public RuMetaData getViewerText() {
		return get("text");
	}
}
