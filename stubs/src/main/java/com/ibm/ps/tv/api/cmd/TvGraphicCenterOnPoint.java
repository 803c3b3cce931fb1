// Stand-in for the topology viewer library: moves the point of the window passed as "cd.focus.point" to its middle.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicCenterOnPoint extends ATvCmd {
	public TvGraphicCenterOnPoint() {
		super(TvViewer.GRAPHIC);
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().centerOn(data.getPoint("cd.focus.point"));
	}
}
