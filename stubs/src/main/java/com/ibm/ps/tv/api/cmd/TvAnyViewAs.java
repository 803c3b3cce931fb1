// Stand-in for the topology viewer library: switches the viewer from one mode to another.
package com.ibm.ps.tv.api.cmd;

public class TvAnyViewAs extends ATvCmd {
	private final String to_, from_;

	public TvAnyViewAs(String to, String from) {
		super(SM_ANY_VIEWER);
		to_ = to;
		from_ = from;
	}

	protected void anyImpl(TvCmdData data) {
		if (data.getViewer().getMode().equals(from_))
			data.getViewer().setMode(to_);
	}
}
