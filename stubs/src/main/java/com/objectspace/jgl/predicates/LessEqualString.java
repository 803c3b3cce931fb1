// Stands in for the container library com.objectspace.jgl: true when the first object's text sorts before or with the second's.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

public class LessEqualString implements BinaryPredicate {
	public boolean execute(Object first, Object second) {
		return first.toString().compareTo(second.toString()) <= 0;
	}
}
