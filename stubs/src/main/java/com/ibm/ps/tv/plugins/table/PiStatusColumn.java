// Stand-in for the topology viewer library: the status column of the table mode.
package com.ibm.ps.tv.plugins.table;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.ITvRenderInfo;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvFactory;
import com.ibm.ps.tv.api.TvStatus;

public class PiStatusColumn extends APiColumn {
	public PiStatusColumn(ITvViewer viewer) {
		super(viewer, "status", "Status");
	}

	public Object getValue(ITvDisplayableElementInfo dei) {
		TvStatus s = ((ITvRenderInfo) dei).getStatus();
		return s == null ? null : ((TvFactory.App) getViewer().getApp()).text(getViewer().getApp().getLocale(), s.getFullNLSKey());
	}
}
