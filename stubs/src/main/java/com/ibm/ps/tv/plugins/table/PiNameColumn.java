// Stand-in for the topology viewer library: the name column of the table mode.
package com.ibm.ps.tv.plugins.table;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvViewer;

public class PiNameColumn extends APiColumn {
	public PiNameColumn(ITvViewer viewer) {
		super(viewer, "name", "Name");
	}

	public Object getValue(ITvDisplayableElementInfo dei) {
		return dei.getName();
	}
}
