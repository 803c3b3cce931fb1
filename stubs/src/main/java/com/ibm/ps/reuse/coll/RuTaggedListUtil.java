// Stand-in for the topology viewer library: helpers on tagged lists.
package com.ibm.ps.reuse.coll;

import java.util.ArrayList;
import java.util.List;

public class RuTaggedListUtil {
	/** A sorted copy of a list of sortable objects. */
	public static List sort(RuTaggedList list, boolean ascending, boolean caseSensitive) {
		List sorted = new ArrayList(list);
		sorted.sort(new RuComparators.Sortable(ascending, caseSensitive));
		return sorted;
	}
}
