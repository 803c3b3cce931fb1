// Stands in for the container library com.objectspace.jgl: an iterator by index over a container's list.
package com.objectspace.jgl;

import java.util.List;

class Cursor implements BidirectionalIterator {
	final Container owner;
	final List list;
	int index;

	Cursor(Container owner, List list, int index) {
		this.owner = owner;
		this.list = list;
		this.index = index;
	}

	public boolean hasMoreElements() {
		return index < list.size();
	}

	public Object nextElement() {
		return list.get(index++);
	}

	public Object get() {
		return list.get(index);
	}

	public void advance() {
		index++;
	}

	public void advance(int n) {
		index += n;
	}

	public void retreat() {
		index--;
	}

	public boolean atBegin() {
		return index == 0;
	}

	public boolean atEnd() {
		return index >= list.size();
	}

	public int index() {
		return index;
	}

	public Container getContainer() {
		return owner;
	}

	public boolean equals(Object o) {
		return o instanceof Cursor && ((Cursor) o).owner == owner && ((Cursor) o).index == index;
	}

	public int hashCode() {
		return System.identityHashCode(owner) + index;
	}
}
