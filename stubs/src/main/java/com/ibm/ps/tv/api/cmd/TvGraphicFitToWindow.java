// Stand-in for the topology viewer library: zooms and centers so that all shown nodes fill the window.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicFitToWindow extends ATvCmd {
	public TvGraphicFitToWindow() {
		super(TvViewer.GRAPHIC);
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().fitToWindow();
	}
}
