// Stands in for the container library com.objectspace.jgl: true when the first object's text sorts before the second's by a Collator.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;
import java.text.Collator;

public class LessCollator implements BinaryPredicate {
	final Collator collator;

	public LessCollator(Collator collator) {
		this.collator = collator;
	}

	public boolean execute(Object first, Object second) {
		return collator.compare(first.toString(), second.toString()) < 0;
	}
}
