// Stands in for the container library com.objectspace.jgl: the list-backed body of Array, DList and SList.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

abstract class ListSequence implements Sequence, Cloneable, Serializable {
	/**
	 * Every sequence kind keeps its elements in one ArrayList here, so DList and SList pay linear
	 * time for front insertions and removals, unlike JGL's linked lists.
	 */
	List list = new ArrayList();

	abstract Cursor cursor(int index);

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
	}

	public Object add(Object value) {
		list.add(value);
		return null;
	}

	public Object at(int index) {
		return list.get(index);
	}

	public void put(int index, Object value) {
		list.set(index, value);
	}

	public Object remove(int index) {
		return list.remove(index);
	}

	public Object front() {
		return list.get(0);
	}

	public Object back() {
		return list.get(list.size() - 1);
	}

	public void pushFront(Object value) {
		list.add(0, value);
	}

	public void pushBack(Object value) {
		list.add(value);
	}

	public Object popFront() {
		if (list.isEmpty())
			throw new InvalidOperationException("Sequence is empty");
		return list.remove(0);
	}

	public Object popBack() {
		if (list.isEmpty())
			throw new InvalidOperationException("Sequence is empty");
		return list.remove(list.size() - 1);
	}

	public void insert(int index, Object value) {
		list.add(index, value);
	}

	public int remove(Object value) {
		return remove(0, list.size() - 1, value);
	}

	public int remove(Object value, int count) {
		int n = 0;
		for (int i = 0; i < list.size() && n < count; )
			if (Objects.equals(list.get(i), value)) {
				list.remove(i);
				n++;
			} else
				i++;
		return n;
	}

	public int remove(int first, int last, Object value) {
		int n = 0;
		for (int i = first; i <= last - n && i < list.size(); )
			if (Objects.equals(list.get(i), value)) {
				list.remove(i);
				n++;
			} else
				i++;
		return n;
	}

	public Object remove(Enumeration pos) {
		return list.remove(((Cursor) pos).index);
	}

	public int remove(Enumeration first, Enumeration last) {
		int from = ((Cursor) first).index, to = ((Cursor) last).index;
		list.subList(from, to).clear();
		return to - from;
	}

	public int replace(Object oldValue, Object newValue) {
		return replace(0, list.size() - 1, oldValue, newValue);
	}

	public int replace(int first, int last, Object oldValue, Object newValue) {
		int n = 0;
		for (int i = first; i <= last; i++)
			if (Objects.equals(list.get(i), oldValue)) {
				list.set(i, newValue);
				n++;
			}
		return n;
	}

	public int count(Object value) {
		return count(0, list.size() - 1, value);
	}

	public int count(int first, int last, Object value) {
		int n = 0;
		for (int i = first; i <= last; i++)
			if (Objects.equals(list.get(i), value))
				n++;
		return n;
	}

	public boolean contains(Object value) {
		return list.contains(value);
	}

	public int indexOf(Object value) {
		return list.indexOf(value);
	}

	public int indexOf(int first, int last, Object value) {
		for (int i = first; i <= last; i++)
			if (Objects.equals(list.get(i), value))
				return i;
		return -1;
	}

	public Enumeration elements() {
		return cursor(0);
	}

	public ForwardIterator start() {
		return cursor(0);
	}

	public ForwardIterator finish() {
		return cursor(list.size());
	}

	public Object clone() {
		try {
			ListSequence copy = (ListSequence) super.clone();
			copy.list = new ArrayList(list);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && list.equals(((ListSequence) o).list);
	}

	public int hashCode() {
		return list.hashCode();
	}

	public String toString() {
		return getClass().getSimpleName() + list;
	}
}
