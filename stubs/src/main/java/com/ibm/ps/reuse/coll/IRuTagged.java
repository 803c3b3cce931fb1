// Stand-in for the topology viewer library: an object known by a tag.
package com.ibm.ps.reuse.coll;

public interface IRuTagged {
	String getTag();
}
