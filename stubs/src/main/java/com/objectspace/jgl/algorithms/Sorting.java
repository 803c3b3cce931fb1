// Stands in for the container library com.objectspace.jgl: sorting of a sequence in place.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;
import java.util.ArrayList;

public final class Sorting {
	private Sorting() {
	}

	// stable: equal elements keep their order
	public static void sort(Sequence sequence, BinaryPredicate comparator) {
		ArrayList sorted = new ArrayList(sequence.size());
		for (int i = 0; i < sequence.size(); i++) {
			Object x = sequence.at(i);
			int lo = 0, hi = sorted.size();
			while (lo < hi) {
				int mid = (lo + hi) >>> 1;
				if (comparator.execute(x, sorted.get(mid)))
					hi = mid;
				else
					lo = mid + 1;
			}
			sorted.add(lo, x);
		}
		for (int i = 0; i < sorted.size(); i++)
			sequence.put(i, sorted.get(i));
	}
}
