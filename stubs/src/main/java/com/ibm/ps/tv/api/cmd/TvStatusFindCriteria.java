// Stand-in for the topology viewer library: finds objects whose resource has one of the statuses asked for.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;

import java.util.HashSet;
import java.util.Set;

public class TvStatusFindCriteria implements ITvFindCriteria {
	private final Set<Long> statuses_ = new HashSet<>();

	public void findThisStatus(long status) {
		statuses_.add(status);
	}

	public int getFindThisStatusCount() {
		return statuses_.size();
	}

	public boolean meetsCriteria(ITvDisplayableElementInfo dei) {
		return dei.getRes() != null && statuses_.contains(dei.getRes().getStatus());
	}
}
