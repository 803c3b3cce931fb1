// Stands in for the container library com.objectspace.jgl: a set kept in the order of its BinaryPredicate (by hash code when none is given).
package com.objectspace.jgl;

import java.util.Enumeration;

public class OrderedSet extends SortedList implements Set {
	public OrderedSet() {
		this(null, false);
	}

	public OrderedSet(BinaryPredicate comparator) {
		this(comparator, false);
	}

	public OrderedSet(BinaryPredicate comparator, boolean allowDups) {
		super(comparator, allowDups);
	}

	Object key(Object entry) {
		return entry;
	}

	// null when added, else the equivalent element that kept the value out
	public Object add(Object value) {
		return insert(value);
	}

	public Object put(Object value) {
		int i = indexOf(value);
		if (i < 0)
			return insert(value);
		return list.set(i, value);
	}

	public Object get(Object value) {
		int i = indexOf(value);
		return i < 0 ? null : list.get(i);
	}

	public int remove(Object value) {
		return removeKey(value, Integer.MAX_VALUE);
	}

	public int remove(Object value, int count) {
		return removeKey(value, count);
	}

	public OrderedSetIterator find(Object value) {
		int i = indexOf(value);
		return new OrderedSetIterator(this, list, i < 0 ? list.size() : i);
	}

	public OrderedSetIterator begin() {
		return new OrderedSetIterator(this, list, 0);
	}

	public Enumeration elements() {
		return begin();
	}

	public ForwardIterator start() {
		return begin();
	}

	public ForwardIterator finish() {
		return new OrderedSetIterator(this, list, list.size());
	}

	public boolean equals(Object o) {
		return o instanceof OrderedSet && list.equals(((OrderedSet) o).list);
	}

	public int hashCode() {
		return list.hashCode();
	}

	public String toString() {
		return "OrderedSet" + list;
	}
}
