// Stand-in for the topology viewer library: an object that can release what it holds.
package com.ibm.ps.reuse.gen;

public interface IRuHouseKeeping {
	void objectHouseKeeping();
}
