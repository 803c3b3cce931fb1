// Stand-in for the topology viewer library: passes a content list on to the next commands.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewerContentList;

public class TvAnySetVCL extends ATvCmd {
	private final TvViewerContentList vcl_;

	public TvAnySetVCL(TvViewerContentList vcl) {
		super(SM_ANY_VIEWER);
		vcl_ = vcl;
	}

	protected void anyImpl(TvCmdData data) {
		data.setObject("cd.vcl", vcl_);
	}
}
