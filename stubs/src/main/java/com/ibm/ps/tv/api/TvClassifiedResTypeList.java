// Stand-in for the topology viewer library: resource types sorted into node, connection and link types.
package com.ibm.ps.tv.api;

import java.util.ArrayList;
import java.util.List;

public class TvClassifiedResTypeList extends TvResTypeList {
	private final List nodes_ = new ArrayList(), conns_ = new ArrayList(), links_ = new ArrayList();

	public void addNode(TvResType rt) {
		add(rt);
		nodes_.add(rt);
	}

	public void addConnection(TvResType rt) {
		add(rt);
		conns_.add(rt);
	}

	public String getNodeTag(int i) {
		return ((TvResType) nodes_.get(i)).getTag();
	}

	public int getConnectionCount() {
		return conns_.size();
	}

	public String getConnectionTag(int i) {
		return ((TvResType) conns_.get(i)).getTag();
	}

	public int getLinkCount() {
		return links_.size();
	}

	public String getLinkTag(int i) {
		return ((TvResType) links_.get(i)).getTag();
	}
}
