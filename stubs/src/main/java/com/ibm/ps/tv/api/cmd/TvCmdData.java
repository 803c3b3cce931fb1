// Stand-in for the topology viewer library: the data passed along the commands of one run (viewer, content list, points...).
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.tv.api.TvViewer;

public class TvCmdData extends RuDataMap {
	public TvViewer getViewer() {
		return (TvViewer) getObject("cd.viewer");
	}
}
