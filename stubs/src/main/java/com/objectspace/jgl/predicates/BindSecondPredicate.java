// Stands in for the container library com.objectspace.jgl: a BinaryPredicate with its second argument fixed, used as a UnaryPredicate.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.UnaryPredicate;

public class BindSecondPredicate implements UnaryPredicate {
	final BinaryPredicate predicate;
	final Object second;

	public BindSecondPredicate(BinaryPredicate predicate, Object second) {
		this.predicate = predicate;
		this.second = second;
	}

	public boolean execute(Object value) {
		return predicate.execute(value, second);
	}
}
