// Stand-in for the topology viewer library: makes the selected links and connections straight.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicRemoveBends extends ATvCmd {
	public TvGraphicRemoveBends() {
		super(TvViewer.GRAPHIC);
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().removeBends();
	}
}
