// Stands in for the container library com.objectspace.jgl: an iterator that also steps back.
package com.objectspace.jgl;

public interface BidirectionalIterator extends ForwardIterator {
	void retreat();
	boolean atBegin();
}
