// Stand-in for the topology viewer library: makes the passed content list the viewer's model data.
package com.ibm.ps.tv.api.cmd;

public class TvAnySetModelData extends ATvCmd {
	public TvAnySetModelData() {
		super(SM_ANY_VIEWER);
	}

	protected void anyImpl(TvCmdData data) {
		data.getViewer().setModelData(TvCmdUtil.getVCL(data));
	}
}
