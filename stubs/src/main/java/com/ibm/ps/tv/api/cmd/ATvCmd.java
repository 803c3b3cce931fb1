// Stand-in for the topology viewer library: a command of the viewer, run in the modes ("graphic", "table") it supports.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

public abstract class ATvCmd {
	public static final String SM_ALL = "all", SM_ANY_VIEWER = "any";
	private final String mode_;

	protected ATvCmd(String mode) {
		mode_ = mode;
	}

	public boolean isRuntimeModeSupported(String mode) {
		return SM_ALL.equals(mode_) || SM_ANY_VIEWER.equals(mode_) || mode_.equals(mode);
	}

	/** Runs the command for the viewer of the data, if it supports the viewer's mode. */
	public void execute(TvCmdData data) {
		String mode = data.getViewer().getMode();
		if (!isRuntimeModeSupported(mode))
			return;
		if (TvViewer.TABLE.equals(mode))
			tableImpl(data);
		else
			graphicImpl(data);
	}

	public void graphicImpl(TvCmdData data) {
		anyImpl(data);
	}

	public void tableImpl(TvCmdData data) {
		anyImpl(data);
	}

	/** What the command does in any mode; nothing here. */
	protected void anyImpl(TvCmdData data) {
	}
}
