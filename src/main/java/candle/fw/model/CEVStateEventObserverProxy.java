/*
 * Wraps StateEventObserver so that construction and event-id calculation are traced through one
 * shared trace unit, while the id itself comes unchanged from the superclass.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

/**
 * StateEventObserver subclass that adds entry/exit tracing.
 **/

public class CEVStateEventObserverProxy extends StateEventObserver {

    //Trace/Debugging
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    static Unit unit = null;

    /**
     * Runs at class load, before any constructor, so unit is set when the constructor calls
     * unit.entry.
     */
    static
    {
        unit = new Unit ("CEVStateEventObserverProxy", "candle.fw.model", "1.1");
    }

    public CEVStateEventObserverProxy () {
        Function f = unit.entry(entryOf.Public, "CEVStateEventObserverProxy()");
        f.exit();
    }

    
    /**
     * Calculates the event id, delegating to the superclass.
     * 
     */
    public int calculateEventId(MappedEvent event){
        Function f  = unit.entry(entryOf.Public, "calculateEventId(MappedEvent)");
        int sevID = super.calculateEventId(event);
        // Records the id on trace exit; the call's own return value is ignored and sevID is
        // returned directly.
        f.exitFunction(sevID);
        return sevID;
    }

}//end CEVStateEventObserverProxy
