// Stand-in for the topology viewer library: finds objects by name, with the wildcards * and ?, in the visibilities asked for.
package com.ibm.ps.tv.api.cmd;

import com.ibm.ps.reuse.text.RuWildCard;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvViewer;

public class TvNameFindCriteria implements ITvFindCriteria {
	private final RuWildCard wc_ = new RuWildCard();
	private boolean[] visibilities_ = {true, true, false, false};

	public TvNameFindCriteria(String pattern) {
		wc_.setPattern(pattern);
	}

	/** Whether to search the two shown visibilities and the basic and enhanced hidden ones. */
	public void findThisVisibility(boolean shown, boolean shown2, boolean hiddenBasic, boolean hiddenEnhanced) {
		visibilities_ = new boolean[] {shown, shown2, hiddenBasic, hiddenEnhanced};
	}

	public boolean meetsCriteria(ITvDisplayableElementInfo dei) {
		return visibilities_[((TvViewer.DEI) dei).getVisibility()] && wc_.doesStringMatchPattern(dei.getName(), true);
	}
}
