package candle.fw.pres.adapters.topo.reuse;

import candle.fw.FW_Globals;
import candle.fw.model.AbstractEvent;
import candle.fw.model.PBasedTable;

/**
 This class represents an event carrying PBasedTable data.
 */
public class TopologyEvent implements AbstractEvent {

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Public and mutable; null until a sender sets it.
     */
    public PBasedTable eventData = null;

}
