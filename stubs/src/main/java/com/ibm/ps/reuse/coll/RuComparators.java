// Stand-in for the topology viewer library: comparators of the reuse collections.
package com.ibm.ps.reuse.coll;

import com.ibm.ps.reuse.gen.IRuSortable;

import java.util.Comparator;

public class RuComparators {
	/** Orders sortable objects by sort string; two numeric strings compare as numbers. */
	public static class Sortable implements Comparator {
		private final boolean ascending_;
		private final boolean caseSensitive_;

		public Sortable(boolean ascending, boolean caseSensitive) {
			ascending_ = ascending;
			caseSensitive_ = caseSensitive;
		}

		public int compare(Object o1, Object o2) {
			String a = ((IRuSortable) o1).getSortString(), b = ((IRuSortable) o2).getSortString();
			int r;
			try {
				r = Long.compare(Long.parseLong(a), Long.parseLong(b));
			} catch (NumberFormatException e) {
				r = caseSensitive_ ? a.compareTo(b) : a.compareToIgnoreCase(b);
			}
			return ascending_ ? r : -r;
		}
	}
}
