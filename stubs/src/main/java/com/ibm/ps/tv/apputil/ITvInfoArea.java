// Stand-in for the topology viewer library: an area telling about the selected object or the status of the view.
package com.ibm.ps.tv.apputil;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.cmd.TvAnyStatusSnapshot;

public interface ITvInfoArea {
	void updateInfoArea(ITvDisplayableElementInfo dei);

	void updateInfoArea(String title, String info);

	/** Makes the (HTML) text of an info area. */
	interface formater {
		String getInfoString(ITvDisplayableElementInfo dei, boolean switchText);

		String getInfoString(TvAnyStatusSnapshot.SnapshotList sl);
	}
}
