/*
 * Holds the saved state of a topology view as properties: name, last change date, default flag and
 * whether navigation started it. Persisting exports the properties without the "ITVState" entry,
 * and restoring merges saved properties back in.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PropertySet;
import candle.fw.util.StateAsPBasedHandler;

import java.util.Date;

public class TopologyViewContext extends PropertySet implements StateAsPBasedHandler {
	private static final String C = FW_Globals.IBMCopyright;

	public final static String MARK_WS_CHANGED = "tvcWsChanged";
	public final static String NAVIGATION_INITIATED = "tvcNavInit";
	
    public final String getName() {
        return (String)getProperty("-1022");
    }
    public final TopologyViewContext setName(String name) {
        putProperty("-1022", name);
        return this;
    }

    /**
     * Returns the last modification date of this context.
     */
    public final Date getDate() {
    	return (Date)getProperty("-1040");
    }
    /**
     * Sets the last modification date of this context.
     */
    public final TopologyViewContext setDate(Date d) {
    	putProperty("-1040", d);
    	return this;
    }
    
    public final boolean isDefault() {
    	// A context that has never been marked reads as not default.
    	final Boolean d = (Boolean)getProperty("-3006", Boolean.FALSE);
    	return d.booleanValue();
    }
    public final TopologyViewContext setDefault(boolean b) {
    	putProperty("-3006", b ? Boolean.TRUE : Boolean.FALSE);
    	return this;
    }

    /**
     * Returns whether this state was initiated by navigation.
     */
    public final boolean wasNavigationInitiated() {
    	// Missing means false, as for the default flag.
    	return ((Boolean)getProperty(NAVIGATION_INITIATED, Boolean.FALSE)).booleanValue();
    }
    /**
     * Sets whether this state was initiated by navigation.
     */
    public final TopologyViewContext setNavigationInitiated(boolean b) {
    	putProperty(NAVIGATION_INITIATED, b ? Boolean.TRUE : Boolean.FALSE);
    	return this;
    }

	// StateAsPBasedHandler ============================================================ //
    public MutablePBased exportPersistedStateAsPBased() {
    	// The exported set omits "ITVState".
    	PropertySet clone = new PropertySet((PropertySet)getProperties());
    	clone.removeProperty("ITVState");
    	return clone;
    }
    public void restoreStateFromPBased(MutablePBased viewInfo) throws Exception {
    	// Existing properties are not cleared first, so keys absent from viewInfo keep their
    	// current values.
    	addProperties(viewInfo);
    }

    // Serialization support ========================================================== //
    static final long serialVersionUID = 1088032511376770449L;
}
