// Stand-in for the topology viewer library: zooms in.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicZoomIn extends ATvCmd {
	public TvGraphicZoomIn() {
		super(TvViewer.GRAPHIC);
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().zoomBy(1.25);
	}
}
