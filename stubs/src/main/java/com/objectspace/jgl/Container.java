// Stands in for the container library com.objectspace.jgl: what every container offers.
package com.objectspace.jgl;

import java.util.Enumeration;

public interface Container {
	Object add(Object value);
	Enumeration elements();
	ForwardIterator start();
	ForwardIterator finish();
	int size();
}
