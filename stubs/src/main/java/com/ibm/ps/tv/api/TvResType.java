// Stand-in for the topology viewer library: a resource type (icons, names, node size, line colour and dash).
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuMetaData;

public class TvResType extends ATvMetaDataBasedInstance {
	/** Icons are image keys, names are text keys; any may be null. */
	public TvResType(RuMetaData md, String tag, String largeIcon, String smallIcon, String nameKey, String abbrevKey) {
		super(md, tag);
		setString("icon.l", largeIcon);
		setString("icon.s", smallIcon);
		setString("nls.name", nameKey);
		setString("nls.abbrev", abbrevKey);
	}

	public void setConnectionLineOverrideColor(RuColor color) {
		setColor("c.line", color);
	}
}
