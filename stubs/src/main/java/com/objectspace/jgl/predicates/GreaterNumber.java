// Stands in for the container library com.objectspace.jgl: true when the first number is greater than the second.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

public class GreaterNumber implements BinaryPredicate {
	public boolean execute(Object first, Object second) {
		return ((Number) first).doubleValue() > ((Number) second).doubleValue();
	}
}
