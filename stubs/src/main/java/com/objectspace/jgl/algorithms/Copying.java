// Stands in for the container library com.objectspace.jgl: copying of one container's elements into another.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import java.util.Enumeration;

public final class Copying {
	private Copying() {
	}

	public static void copy(Container source, Container target) {
		for (Enumeration e = source.elements(); e.hasMoreElements(); )
			target.add(e.nextElement());
	}
}
