// Stand-in for the topology viewer library: base of objects known by a tag.
package com.ibm.ps.reuse.coll;

public class RuTagged implements IRuTagged {
	private final String tag_;

	public RuTagged(String tag) {
		tag_ = tag;
	}

	public String getTag() {
		return tag_;
	}
}
