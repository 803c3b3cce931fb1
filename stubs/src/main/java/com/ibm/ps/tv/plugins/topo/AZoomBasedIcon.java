// Stand-in for the topology viewer library: an adornment icon whose size follows the zoom.
package com.ibm.ps.tv.plugins.topo;

import com.ibm.ps.tv.api.ITvRenderInfo;

import java.awt.Rectangle;

import javax.swing.ImageIcon;

public abstract class AZoomBasedIcon {
	private final short length_;
	private final double scale_;

	/** A positive length is the side at zoom 1, growing as the zoom to the power scale; a negative one insets the icon that much into the box. */
	protected AZoomBasedIcon(short length, double scale) {
		length_ = length;
		scale_ = scale;
	}

	/** The icon for an object, or null to draw none. */
	protected abstract ImageIcon getIcon(ITvRenderInfo renderInfo);

	public final ImageIcon iconFor(ITvRenderInfo renderInfo) {
		return getIcon(renderInfo);
	}

	public int sideFor(Rectangle box, double zoom) {
		return length_ > 0 ? (int) Math.round(length_ * Math.pow(zoom, scale_)) : Math.min(box.width, box.height) + (int) (2 * length_ * zoom);
	}
}
