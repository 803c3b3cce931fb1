// Stand-in for the topology viewer library: hides the selected objects, as a basic or an enhanced hide.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicHideSelected extends ATvCmd {
	private final boolean basic_;

	/** Objects joined to hidden nodes are hidden with them whatever withJoined says. */
	public TvGraphicHideSelected(boolean withJoined, boolean basic) {
		super(TvViewer.GRAPHIC);
		basic_ = basic;
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().hideSelected(basic_);
	}
}
