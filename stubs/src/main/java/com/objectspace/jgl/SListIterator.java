// Stands in for the container library com.objectspace.jgl: iterator of an SList.
package com.objectspace.jgl;

import java.util.List;

public class SListIterator extends Cursor {
	SListIterator(Container owner, List list, int index) {
		super(owner, list, index);
	}
}
