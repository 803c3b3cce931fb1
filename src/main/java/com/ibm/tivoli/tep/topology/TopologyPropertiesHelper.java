package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;

/**
 * Reads what the properties of a topology view set for its requests.
 */
public class TopologyPropertiesHelper {
	public static final String copyright = FW_Globals.IBMCopyright;

	/** The request properties the view's state holds ("-2006"); a value "$name$" is a parameter left open. */
	public static PropertySet getRequestProperties(TopologyAdapter adapter) {
		// A view without state, or whose "-2006" value is not a PropertySet, gets an empty set.
		Object p = adapter.getState() == null ? null : adapter.getState().getProperty("-2006");
		// The empty set is new on each call and is not stored in the state.
		return p instanceof PropertySet ? (PropertySet) p : new PropertySet();
	}
}
