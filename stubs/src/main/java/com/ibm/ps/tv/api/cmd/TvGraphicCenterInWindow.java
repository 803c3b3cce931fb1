// Stand-in for the topology viewer library: centers the shown nodes in the window, keeping the zoom.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicCenterInWindow extends ATvCmd {
	public TvGraphicCenterInWindow() {
		super(TvViewer.GRAPHIC);
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().centerInWindow();
	}
}
