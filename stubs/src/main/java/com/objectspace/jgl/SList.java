// Stands in for the container library com.objectspace.jgl: a singly linked list (kept in a java.util list).
package com.objectspace.jgl;

public class SList extends ListSequence {
	SListIterator cursor(int index) {
		return new SListIterator(this, list, index);
	}

	public SListIterator begin() {
		return cursor(0);
	}
}
