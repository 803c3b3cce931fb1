// Stands in for the container library com.objectspace.jgl: an iterator that walks forward over a container.
package com.objectspace.jgl;

public interface ForwardIterator extends InputIterator {
	Object get();
	void advance();
	void advance(int n);
	boolean atEnd();
	Container getContainer();
}
