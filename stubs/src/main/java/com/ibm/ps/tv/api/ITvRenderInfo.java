// Stand-in for the topology viewer library: what an adornment is drawn for.
package com.ibm.ps.tv.api;

import javax.swing.ImageIcon;

public interface ITvRenderInfo {
	ITvDisplayableElementInfo getDEI();

	/** The status of the resource, or null. */
	TvStatus getStatus();

	/** The icon of the resource type, or null. */
	ImageIcon getResourceIcon();
}
