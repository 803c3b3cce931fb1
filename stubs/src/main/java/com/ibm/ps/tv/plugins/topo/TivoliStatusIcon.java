// Stand-in for the topology viewer library: the status image over an object.
package com.ibm.ps.tv.plugins.topo;

import com.ibm.ps.tv.api.ITvRenderInfo;

import javax.swing.ImageIcon;

public class TivoliStatusIcon extends AZoomBasedIcon {
	public TivoliStatusIcon(short length) {
		super(length, 1);
	}

	protected ImageIcon getIcon(ITvRenderInfo renderInfo) {
		return renderInfo.getStatus() == null ? null : renderInfo.getStatus().getCachedImage1();
	}
}
