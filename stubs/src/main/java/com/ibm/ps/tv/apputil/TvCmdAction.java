// Stand-in for the topology viewer library: actions that run viewer commands.
package com.ibm.ps.tv.apputil;

import com.ibm.ps.tv.api.TvViewerContentList;

public class TvCmdAction {
	/** Says whether an action is enabled for a content list (the selection). */
	public interface Enablement {
		boolean vclBasedEnablement(TvViewerContentList vcl);
	}
}
