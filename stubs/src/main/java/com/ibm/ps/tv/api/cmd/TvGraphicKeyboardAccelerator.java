// Stand-in for the topology viewer library: binds a key to a command of the viewer.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewer;

import javax.swing.KeyStroke;

public class TvGraphicKeyboardAccelerator extends ATvCmd {
	private final KeyStroke key_;
	private final ATvCmd cmd_;

	public TvGraphicKeyboardAccelerator(KeyStroke key, ATvCmd cmd) {
		super(TvViewer.GRAPHIC);
		key_ = key;
		cmd_ = cmd;
	}

	public void graphicImpl(TvCmdData data) {
		data.getViewer().bindKey(key_, cmd_);
	}
}
