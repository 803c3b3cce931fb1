// Stand-in for the topology viewer library: finds the objects meeting every criterion given (nulls are skipped) and passes them on as the content list.
package com.ibm.ps.tv.api.cmd;

public class TvAnyFind extends ATvCmd {
	private final ITvFindCriteria[] criteria_;

	public TvAnyFind(ITvFindCriteria... criteria) {
		super(SM_ANY_VIEWER);
		criteria_ = criteria;
	}

	protected void anyImpl(TvCmdData data) {
		data.setObject("cd.vcl", data.getViewer().find(criteria_));
	}
}
