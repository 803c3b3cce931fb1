// Stand-in for the topology viewer library: passes the selection on as the content list.
package com.ibm.ps.tv.api.cmd;

public class TvAnySelectionQuery extends ATvCmd {
	public TvAnySelectionQuery() {
		super(SM_ANY_VIEWER);
	}

	protected void anyImpl(TvCmdData data) {
		data.setObject("cd.vcl", data.getViewer().getSelection());
	}
}
