// Stand-in for the topology viewer library: a serviceability (diagnostics) service.
package com.ibm.ps.uil.ras;

public interface IUilServiceability {
	boolean isServiceabilityActive();
}
