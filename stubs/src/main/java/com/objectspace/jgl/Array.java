// Stands in for the container library com.objectspace.jgl: a growable array (kept in a java.util list).
package com.objectspace.jgl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Array extends ListSequence {
	public Array() {
	}

	// size null elements, to be filled by put
	public Array(int size) {
		this(size, null);
	}

	public Array(int size, Object value) {
		list.addAll(Collections.nCopies(size, value));
	}

	public Array(Object[] values) {
		list.addAll(Arrays.asList(values));
	}

	public Array(Array array) {
		list.addAll(array.list);
	}

	protected Array(List list) {
		this.list = list;
	}

	ArrayIterator cursor(int index) {
		return new ArrayIterator(this, list, index);
	}

	public ArrayIterator begin() {
		return cursor(0);
	}

	public void copyTo(Object[] target) {
		list.toArray(target);
	}
}
