// Stand-in for the topology viewer library: a set of viewer objects (resources, nodes, links, connections, texts and viewer properties): the model data, a selection or a find result.
package com.ibm.ps.tv.api;

public class TvViewerContentList {
	private final TvResList res_ = new TvResList();
	private final TvNodeForResList nodes_ = new TvNodeForResList();
	private final ATvMetaDataInstanceList links_ = new ATvMetaDataInstanceList(), conns_ = new ATvMetaDataInstanceList(), texts_ = new ATvMetaDataInstanceList();
	private TvViewerProperties vp_;

	public void add(ATvMetaDataBasedInstance i) {
		addInstance(i);
	}

	public void add(TvViewerProperties vp) {
		vp_ = vp;
	}

	public void addInstance(ATvMetaDataBasedInstance i) {
		if (i instanceof TvRes)
			res_.add(i);
		else if (i instanceof TvNodeForRes)
			nodes_.add(i);
		else if (i instanceof TvLinkForRes)
			links_.add(i);
		else if (i instanceof TvConnectionLink)
			conns_.add(i);
		else if (i instanceof TvViewerText)
			texts_.add(i);
		else
			throw new IllegalArgumentException("not a viewer object: " + i);
	}

	public TvResList getResList() {
		return res_;
	}

	public TvNodeForResList getNodeForResList() {
		return nodes_;
	}

	public ATvMetaDataInstanceList getLinkForResList() {
		return links_;
	}

	public ATvMetaDataInstanceList getConnectionLinkList() {
		return conns_;
	}

	public ATvMetaDataInstanceList getTextList() {
		return texts_;
	}

	public int getNodeForResCount() {
		return nodes_.size();
	}

	/** Nodes, links and connections, and resources too when asked. */
	public int totalSelectedCount(boolean withResources) {
		return nodes_.size() + links_.size() + conns_.size() + (withResources ? res_.size() : 0);
	}

	public boolean hasViewerProperties() {
		return vp_ != null;
	}

	public TvViewerProperties getViewerProperties() {
		return vp_;
	}
}
