// Stand-in for the topology viewer library: what objects a find looks for.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;

public interface ITvFindCriteria {
	boolean meetsCriteria(ITvDisplayableElementInfo dei);
}
