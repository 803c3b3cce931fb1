package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;

/**
 * Constants of the topology views.
 */
public class TopologyConstants {
	/**
	 * AUTO_THRESHOLDS below lists its five node counts in ascending order, 25 through 500.
	 */
	public static final String copyright = FW_Globals.IBMCopyright;

	/** The node counts above which a view may show itself as a table, offered in its properties. */
	public static final Integer[] AUTO_THRESHOLDS = { Integer.valueOf(25), Integer.valueOf(50), Integer.valueOf(100),
		Integer.valueOf(250), Integer.valueOf(500) };
}
