// Stand-in for the topology viewer library: the statuses of an application.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.coll.RuComparators;

import java.util.ArrayList;
import java.util.List;

public class TvStatusList extends ArrayList {
	public TvStatus findStatus(long status) {
		for (Object o : this)
			if (((TvStatus) o).getStatus() == status)
				return (TvStatus) o;
		return null;
	}

	/** A copy in the order of the statuses' sort strings. */
	public List getSorted() {
		List sorted = new ArrayList(this);
		sorted.sort(new RuComparators.Sortable(true, false));
		return sorted;
	}
}
