// Stand-in for the topology viewer library: an object sorted by a string key.
package com.ibm.ps.reuse.gen;

public interface IRuSortable {
	String getSortString();
}
