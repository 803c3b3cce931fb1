// Stands in for the container library com.objectspace.jgl: true when every one of its UnaryPredicates is.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.UnaryPredicate;

public class UnaryAnd implements UnaryPredicate {
	final UnaryPredicate[] predicates;

	public UnaryAnd(UnaryPredicate[] predicates) {
		this.predicates = predicates;
	}

	public boolean execute(Object value) {
		for (UnaryPredicate p : predicates)
			if (!p.execute(value))
				return false;
		return true;
	}
}
