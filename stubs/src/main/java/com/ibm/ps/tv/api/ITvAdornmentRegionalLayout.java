// Stand-in for the topology viewer library: places adornments in the regions of an object's box.
package com.ibm.ps.tv.api;

import java.awt.Point;
import java.awt.Rectangle;

public interface ITvAdornmentRegionalLayout {
	Integer CENTER = Integer.valueOf(0), NW = Integer.valueOf(1), SW = Integer.valueOf(2);

	/** The top left corner of a w x h adornment in a region of the box. */
	Point place(Integer region, Rectangle box, int w, int h);
}
