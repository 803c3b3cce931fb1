// Stand-in for the topology viewer library: the resource type's icon over a node.
package com.ibm.ps.tv.plugins.topo;

import com.ibm.ps.tv.api.ITvRenderInfo;

import javax.swing.ImageIcon;

public class ResTypeNodeIcon extends AZoomBasedIcon {
	public ResTypeNodeIcon(short length) {
		super(length, 1);
	}

	protected ImageIcon getIcon(ITvRenderInfo renderInfo) {
		return renderInfo.getResourceIcon();
	}
}
