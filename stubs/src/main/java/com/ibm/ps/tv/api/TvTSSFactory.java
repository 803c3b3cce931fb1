// Stand-in for the topology viewer library: adds the time-stamped status fields to a list of metadata.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;

public class TvTSSFactory {
	public static void updateMetaData(TvListOfMetaData lomd) {
		lomd.getRes().add(new RuMetaData.OBJ("statusTS"));
	}
}
