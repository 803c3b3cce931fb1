// Stand-in for the topology viewer library: zooms and centers so that the selected objects fill the window.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicZoomToSelected extends ATvCmd {
	public TvGraphicZoomToSelected() {
		super(TvViewer.GRAPHIC);
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().zoomToSelected();
	}
}
