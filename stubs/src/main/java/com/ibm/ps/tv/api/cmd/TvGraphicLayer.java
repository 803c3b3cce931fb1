// Stand-in for the topology viewer library: shows (1), hides (0) or toggles (-1) the node or link labels.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public class TvGraphicLayer extends ATvCmd {
	public static final int NODE_LABELS = TvViewer.NODE_LABELS, LINK_LABELS = TvViewer.LINK_LABELS;
	private final int layer_, state_;

	public TvGraphicLayer(int layer, int state) {
		super(TvViewer.GRAPHIC);
		layer_ = layer;
		state_ = state;
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().setLayer(layer_, state_);
	}
}
