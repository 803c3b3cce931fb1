// Stand-in for the topology viewer library: an object that carries a serviceability service.
package com.ibm.ps.uil.ras;

public interface IUilServiceabilitySet {
	boolean isServiceabilityAvailable();

	boolean isServiceabilityActive();

	IUilServiceability getServiceability();

	void setServiceability(IUilServiceability so);
}
