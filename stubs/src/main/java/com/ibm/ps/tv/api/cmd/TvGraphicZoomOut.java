// Stand-in for the topology viewer library: zooms out.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicZoomOut extends ATvCmd {
	public TvGraphicZoomOut() {
		super(TvViewer.GRAPHIC);
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().zoomBy(0.8);
	}
}
