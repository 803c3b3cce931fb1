// Stands in for the container library com.objectspace.jgl: a container with positions.
package com.objectspace.jgl;

import java.util.Enumeration;

public interface Sequence extends Container {
	boolean isEmpty();
	void clear();
	Object at(int index);
	Object front();
	Object back();
	void put(int index, Object value);
	void pushFront(Object value);
	void pushBack(Object value);
	Object popFront();
	Object popBack();
	int remove(Object value);
	int remove(Object value, int count);
	int remove(int first, int last, Object value);
	Object remove(Enumeration pos);
	int remove(Enumeration first, Enumeration last);
	int replace(Object oldValue, Object newValue);
	int replace(int first, int last, Object oldValue, Object newValue);
	int count(Object value);
	int count(int first, int last, Object value);
	boolean contains(Object value);
	int indexOf(Object value);
	int indexOf(int first, int last, Object value);
}
