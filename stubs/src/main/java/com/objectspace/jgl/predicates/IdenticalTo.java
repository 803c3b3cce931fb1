// Stands in for the container library com.objectspace.jgl: true when both are the same object.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

public class IdenticalTo implements BinaryPredicate {
	public boolean execute(Object first, Object second) {
		return first == second;
	}
}
