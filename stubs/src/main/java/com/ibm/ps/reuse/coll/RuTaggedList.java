// Stand-in for the topology viewer library: a list of tagged objects, in the order added, found by tag.
package com.ibm.ps.reuse.coll;

import java.util.ArrayList;

public class RuTaggedList extends ArrayList {
	private final Class type_;

	public RuTaggedList() {
		this(IRuTagged.class);
	}

	public RuTaggedList(Class type) {
		type_ = type;
	}

	public boolean add(Object o) {
		return super.add(type_.cast(o));
	}

	public Object find(String tag) {
		for (Object o : this)
			if (((IRuTagged) o).getTag().equals(tag))
				return o;
		return null;
	}
}
