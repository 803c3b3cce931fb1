// Stand-in for the topology viewer library: selects the shown objects that are not selected, and only those.
package com.ibm.ps.tv.api.cmd;

public class TvAnyInvertSelection extends ATvCmd {
	public TvAnyInvertSelection() {
		super(SM_ANY_VIEWER);
	}

	protected void anyImpl(TvCmdData data) {
		data.getViewer().invertSelection();
	}
}
