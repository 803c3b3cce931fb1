// Stand-in for the topology viewer library: a command doing the same in every mode.
package com.ibm.ps.tv.api.cmd;

public abstract class ATvCmdWithCommonProcessing extends ATvCmd {
	protected ATvCmdWithCommonProcessing(String mode) {
		super(mode);
	}

	public abstract void commonProcessing(TvCmdData data);

	protected void anyImpl(TvCmdData data) {
		commonProcessing(data);
	}
}
