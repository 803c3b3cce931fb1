// Stand-in for the topology viewer library: helpers on command data.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.TvViewerContentList;

public class TvCmdUtil {
	/** The content list the commands pass on (found, queried or set), or null. */
	public static TvViewerContentList getVCL(TvCmdData data) {
		return (TvViewerContentList) data.getObject("cd.vcl");
	}
}
