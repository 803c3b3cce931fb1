// Stand-in for the topology viewer library: shows again what basic and/or enhanced hides hid.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicUnhideAll extends ATvCmd {
	private final boolean basic_, enhanced_;

	public TvGraphicUnhideAll(boolean basic, boolean enhanced) {
		super(TvViewer.GRAPHIC);
		basic_ = basic;
		enhanced_ = enhanced;
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().unhideAll(basic_, enhanced_);
	}
}
