// Stands in for the container library com.objectspace.jgl: a last-in first-out stack kept at the back of a sequence.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

public class Stack implements Container, Serializable {
	final Sequence sequence;

	public Stack() {
		this(new Array());
	}

	public Stack(Sequence sequence) {
		this.sequence = sequence;
	}

	public Stack(Stack stack) {
		this((Sequence) ((ListSequence) stack.sequence).clone());
	}

	public void push(Object value) {
		sequence.pushBack(value);
	}

	public Object pop() {
		return sequence.popBack();
	}

	public Object top() {
		return sequence.back();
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

	public int size() {
		return sequence.size();
	}

	public boolean isEmpty() {
		return sequence.isEmpty();
	}

	public void clear() {
		sequence.clear();
	}
}
