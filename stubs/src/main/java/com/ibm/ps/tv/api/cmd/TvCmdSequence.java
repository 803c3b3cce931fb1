// Stand-in for the topology viewer library: commands run in order on the same data, until one asks to exit.
package com.ibm.ps.tv.api.cmd;

import java.util.ArrayList;
import java.util.List;

public class TvCmdSequence extends ATvCmd {
	private final List<ATvCmd> cmds_ = new ArrayList<>();

	public TvCmdSequence(String mode) {
		super(mode);
	}

	public TvCmdSequence add(ATvCmd cmd) {
		cmds_.add(cmd);
		return this;
	}

	protected void anyImpl(TvCmdData data) {
		for (ATvCmd c : cmds_) {
			c.execute(data);
			if (data.remove("cd.exit") != null)
				break;
		}
	}
}
