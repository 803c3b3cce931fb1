// Stands in for the container library com.objectspace.jgl: iterator of an Array.
package com.objectspace.jgl;

import java.util.List;

public class ArrayIterator extends Cursor {
	ArrayIterator(Container owner, List list, int index) {
		super(owner, list, index);
	}
}
