// Stand-in for the topology viewer library: a link between two nodes that shows a resource.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;

public class TvLinkForRes extends ATvMetaDataBasedInstance {
	public TvLinkForRes(RuMetaData md, String tag, TvRes res, TvNodeForRes from, TvNodeForRes to) {
		super(md, tag);
		setString("ref.res", res.getTag());
		setString("ref.from", from.getTag());
		setString("ref.to", to.getTag());
	}
}
