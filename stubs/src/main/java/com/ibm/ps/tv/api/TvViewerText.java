// Stand-in for the topology viewer library: a text shown in the view at a point or anchor ("pos").
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;

public class TvViewerText extends ATvMetaDataBasedInstance {
	public TvViewerText(RuMetaData md, String tag, String text) {
		super(md, tag);
		setString("name", text);
	}
}
