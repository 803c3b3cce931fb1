// Stand-in for the topology viewer library: a command doing nothing, in every mode.
package com.ibm.ps.tv.api.cmd;

public class TvAllNop extends ATvCmd {
	public TvAllNop() {
		super(SM_ALL);
	}
}
