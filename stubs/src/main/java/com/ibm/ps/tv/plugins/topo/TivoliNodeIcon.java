// Stand-in for the topology viewer library: the resource type's icon over a node, left out when asked to follow a status that is filtered out.
package com.ibm.ps.tv.plugins.topo;

import com.ibm.ps.tv.api.ITvRenderInfo;
import com.ibm.ps.tv.api.TvStatus;

import javax.swing.ImageIcon;

public class TivoliNodeIcon extends AZoomBasedIcon {
	private boolean honorShowState_;

	public TivoliNodeIcon(short length) {
		super(length, 1);
	}

	public TivoliNodeIcon setHonorStatusShowState(boolean honor) {
		honorShowState_ = honor;
		return this;
	}

	protected ImageIcon getIcon(ITvRenderInfo renderInfo) {
		TvStatus s = renderInfo.getStatus();
		return honorShowState_ && s != null && !s.getStatusAttributes().getShow() ? null : renderInfo.getResourceIcon();
	}
}
