// Stands in for the container library com.objectspace.jgl: iterator of a DList.
package com.objectspace.jgl;

import java.util.List;

public class DListIterator extends Cursor {
	DListIterator(Container owner, List list, int index) {
		super(owner, list, index);
	}
}
