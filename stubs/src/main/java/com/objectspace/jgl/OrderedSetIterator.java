// Stands in for the container library com.objectspace.jgl: iterator of an OrderedSet.
package com.objectspace.jgl;

import java.util.List;

public class OrderedSetIterator extends Cursor {
	OrderedSetIterator(Container owner, List list, int index) {
		super(owner, list, index);
	}
}
