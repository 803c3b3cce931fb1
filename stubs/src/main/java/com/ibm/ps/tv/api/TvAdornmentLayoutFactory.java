// Stand-in for the topology viewer library: makes adornment layouts.
package com.ibm.ps.tv.api;

import java.awt.Point;

public class TvAdornmentLayoutFactory {
	public static ITvAdornmentRegionalLayout getRegionalLayout() {
		return (region, box, w, h) -> ITvAdornmentRegionalLayout.CENTER.equals(region)
			? new Point(box.x + (box.width - w) / 2, box.y + (box.height - h) / 2)
			: new Point(box.x, ITvAdornmentRegionalLayout.NW.equals(region) ? box.y : box.y + box.height - h);
	}
}
