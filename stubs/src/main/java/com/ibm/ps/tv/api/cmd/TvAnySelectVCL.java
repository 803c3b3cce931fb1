// Stand-in for the topology viewer library: adds the passed content list to the selection.
package com.ibm.ps.tv.api.cmd;

public class TvAnySelectVCL extends ATvCmd {
	public TvAnySelectVCL() {
		super(SM_ANY_VIEWER);
	}

	protected void anyImpl(TvCmdData data) {
		if (TvCmdUtil.getVCL(data) != null)
			data.getViewer().select(TvCmdUtil.getVCL(data));
	}
}
