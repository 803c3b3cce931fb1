// Stand-in for the topology viewer library: the inserts of tooltip templates.
package com.ibm.ps.tv.apputil;

import com.ibm.ps.reuse.text.IRuDecode;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvRes;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TvInserts {
	/** name, resType, loc and statusTS of an object; empty where it has none. */
	public static Map makeToolTip(ITvDisplayableElementInfo dei, SimpleDateFormat timestamps) {
		Map m = new HashMap();
		TvRes res = dei.getRes();
		m.put("name", dei.getName() == null ? "" : dei.getName());
		m.put("resType", dei.getResTypeAbbrev() == null ? "" : dei.getResTypeAbbrev());
		m.put("loc", res == null || res.getLocation() == null ? "" : res.getLocation());
		m.put("statusTS", res == null || IRuDecode.TIMESTAMP_DEFAULT.equals(res.getStatusTS()) ? "" : timestamps.format(res.getStatusTS()));
		return m;
	}
}
