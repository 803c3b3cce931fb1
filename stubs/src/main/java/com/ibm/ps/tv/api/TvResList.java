// Stand-in for the topology viewer library: the resources of a content list.
package com.ibm.ps.tv.api;

public class TvResList extends ATvMetaDataInstanceList {
	public TvRes findRes(String tag) {
		return (TvRes) find(tag);
	}
}
