// Stand-in for the topology viewer library: passes on ("cd.statusSnapshot") the statuses of the shown nodes' resources.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.ITvRenderInfo;
import com.ibm.ps.tv.api.TvNodeForRes;
import com.ibm.ps.tv.api.TvStatus;
import com.ibm.ps.tv.api.TvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;

import java.util.ArrayList;

public class TvAnyStatusSnapshot extends ATvCmd {
	public TvAnyStatusSnapshot() {
		super(SM_ANY_VIEWER);
	}

	protected void anyImpl(TvCmdData data) {
		TvViewer v = data.getViewer();
		TvViewerContentList shown = new TvViewerContentList();
		for (Object n : v.getModelData().getNodeForResList())
			if (v.isShown((TvNodeForRes) n))
				shown.addInstance((TvNodeForRes) n);
		SnapshotList sl = new SnapshotList();
		for (Object d : v.getDEIs(shown))
			if (((ITvRenderInfo) d).getStatus() != null)
				sl.add(((ITvRenderInfo) d).getStatus());
		data.setObject("cd.statusSnapshot", sl);
	}

	public static class SnapshotList extends ArrayList<TvStatus> {
	}
}
