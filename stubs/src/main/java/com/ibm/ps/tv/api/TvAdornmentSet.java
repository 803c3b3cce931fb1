// Stand-in for the topology viewer library: icons drawn over an object, each in a region of a layout.
package com.ibm.ps.tv.api;

import com.ibm.ps.tv.plugins.topo.AZoomBasedIcon;

import java.util.ArrayList;
import java.util.List;

public class TvAdornmentSet {
	final ITvAdornmentRegionalLayout layout_;
	final List icons_ = new ArrayList(), regions_ = new ArrayList();

	public TvAdornmentSet(ITvAdornmentRegionalLayout layout) {
		layout_ = layout;
	}

	public void addAdornment(AZoomBasedIcon icon, Integer region) {
		icons_.add(icon);
		regions_.add(region);
	}
}
