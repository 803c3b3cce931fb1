// Stands in for the container library com.objectspace.jgl: true when the first object's text sorts before the second's.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

public class LessString implements BinaryPredicate {
	public boolean execute(Object first, Object second) {
		return first.toString().compareTo(second.toString()) < 0;
	}
}
