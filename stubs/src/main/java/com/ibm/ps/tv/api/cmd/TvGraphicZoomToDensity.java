// Stand-in for the topology viewer library: zooms to a density: 10 is the natural size.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicZoomToDensity extends ATvCmd {
	private final int density_;

	public TvGraphicZoomToDensity(int density) {
		super(TvViewer.GRAPHIC);
		density_ = density;
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().setZoom(density_ / 10.0);
	}
}
