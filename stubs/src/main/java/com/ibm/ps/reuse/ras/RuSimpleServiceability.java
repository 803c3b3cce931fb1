// Stand-in for the topology viewer library: a serviceability service that is always active.
package com.ibm.ps.reuse.ras;

import com.ibm.ps.uil.ras.IUilServiceability;

public class RuSimpleServiceability implements IUilServiceability {
	public boolean isServiceabilityActive() {
		return true;
	}
}
