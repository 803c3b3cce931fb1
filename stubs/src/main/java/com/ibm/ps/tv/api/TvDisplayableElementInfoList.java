// Stand-in for the topology viewer library: a list of displayable element infos.
package com.ibm.ps.tv.api;

import java.util.ArrayList;

public class TvDisplayableElementInfoList extends ArrayList {
	/** The info in this list about the same element as another info. */
	public ITvDisplayableElementInfo findDEIBySecondary(ITvDisplayableElementInfo other) {
		for (Object o : this)
			if (((ITvDisplayableElementInfo) o).getElement().getTag().equals(other.getElement().getTag()))
				return (ITvDisplayableElementInfo) o;
		return null;
	}
}
