// Stand-in for the topology viewer library: the resource type column of the table mode.
package com.ibm.ps.tv.plugins.table;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvViewer;

public class PiResTypeColumn extends APiColumn {
	public PiResTypeColumn(ITvViewer viewer) {
		super(viewer, "ref.rt", "Type");
	}

	public Object getValue(ITvDisplayableElementInfo dei) {
		return dei.getResTypeAbbrev();
	}
}
