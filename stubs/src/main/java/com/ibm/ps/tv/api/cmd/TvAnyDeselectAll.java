// Stand-in for the topology viewer library: clears the selection.
package com.ibm.ps.tv.api.cmd;

public class TvAnyDeselectAll extends ATvCmd {
	public TvAnyDeselectAll() {
		super(SM_ANY_VIEWER);
	}

	protected void anyImpl(TvCmdData data) {
		data.getViewer().deselectAll();
	}
}
