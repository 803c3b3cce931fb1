// Stand-in for the topology viewer library: a node showing a resource, with its position ("pos") and layout group.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;

public class TvNodeForRes extends ATvMetaDataBasedInstance {
	private final LayoutAttributes layout_ = new LayoutAttributes();

	public TvNodeForRes(RuMetaData md, String tag, TvRes res) {
		this(md, tag, res.getTag());
	}

	public TvNodeForRes(RuMetaData md, String tag, String resTag) {
		super(md, tag);
		setString("ref.res", resTag);
	}

	public LayoutAttributes getLayoutAttributes() {
		return layout_;
	}

	/** The group (a level number) the layouts place the node in. */
	public static class LayoutAttributes {
		private String group_;

		public void setGroup(String group) {
			group_ = group;
		}

		public String getGroup() {
			return group_;
		}
	}
}
