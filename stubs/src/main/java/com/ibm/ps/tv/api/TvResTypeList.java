// Stand-in for the topology viewer library: the resource types of an application.
package com.ibm.ps.tv.api;

import java.util.ArrayList;

public class TvResTypeList extends ArrayList {
	public TvResType findResType(String tag) {
		for (Object o : this)
			if (((TvResType) o).getTag().equals(tag))
				return (TvResType) o;
		return null;
	}
}
