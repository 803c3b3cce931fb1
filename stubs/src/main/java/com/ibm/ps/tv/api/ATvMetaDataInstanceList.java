// Stand-in for the topology viewer library: a list of viewer objects, found by tag.
package com.ibm.ps.tv.api;

import java.util.ArrayList;

public class ATvMetaDataInstanceList extends ArrayList {
	public Object find(String tag) {
		for (Object o : this)
			if (((ATvMetaDataBasedInstance) o).getTag().equals(tag))
				return o;
		return null;
	}

	/** A tag string is contained when an object with that tag is. */
	public boolean contains(Object o) {
		return o instanceof String ? find((String) o) != null : super.contains(o);
	}
}
