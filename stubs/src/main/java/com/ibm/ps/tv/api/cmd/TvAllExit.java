// Stand-in for the topology viewer library: ends the sequence it runs in when performExit says so.
package com.ibm.ps.tv.api.cmd;

public class TvAllExit extends ATvCmd {
	public TvAllExit() {
		super(SM_ALL);
	}

	protected boolean performExit(TvCmdData data) {
		return true;
	}

	protected void anyImpl(TvCmdData data) {
		if (performExit(data))
			data.setBoolean("cd.exit", true);
	}
}
