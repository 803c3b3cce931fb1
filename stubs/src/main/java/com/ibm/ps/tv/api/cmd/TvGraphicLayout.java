// Stand-in for the topology viewer library: the layout styles of the graphic ("layout.style"), each with its attributes field.
package com.ibm.ps.tv.api.cmd;

public class TvGraphicLayout {
	public static final TvGraphicLayout HIER = new TvGraphicLayout("hier"), TREE = new TvGraphicLayout("tree");
	private final String tag_;

	private TvGraphicLayout(String tag) {
		tag_ = tag;
	}

	public String getTag() {
		return tag_;
	}

	public String getAttributesFieldTag() {
		return "layout." + tag_;
	}
}
