// Stands in for the container library com.objectspace.jgl: a first-in first-out queue, whose
// pushes and pops threads may share (as the property element pool does).
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

public class Queue implements Container, Serializable {
	final Array sequence = new Array();

	public synchronized void push(Object value) {
		sequence.pushBack(value);
	}

	public synchronized Object pop() {
		return sequence.popFront();
	}

	public Object front() {
		return sequence.front();
	}

	public Object add(Object value) {
		push(value);
		return null;
	}

	public Enumeration elements() {
		return sequence.elements();
	}

	public ForwardIterator start() {
		return sequence.start();
	}

	public ForwardIterator finish() {
		return sequence.finish();
	}

	public synchronized int size() {
		return sequence.size();
	}

	public boolean isEmpty() {
		return sequence.isEmpty();
	}

	public void clear() {
		sequence.clear();
	}
}
