// Stands in for the container library com.objectspace.jgl: a doubly linked list (kept in a java.util list).
package com.objectspace.jgl;

public class DList extends ListSequence {
	DListIterator cursor(int index) {
		return new DListIterator(this, list, index);
	}

	public DListIterator begin() {
		return cursor(0);
	}

	public void insert(DListIterator pos, Object value) {
		list.add(pos.index, value);
	}
}
