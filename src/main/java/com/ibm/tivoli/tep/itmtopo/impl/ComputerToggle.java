/*
 * Implements an on/off toggle command that controls whether a topology view includes computer
 * nodes. It reads and writes the flag on the topology adapter taken from the command data. After
 * the flag is written, the view is resynchronised so the change shows at once.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.ATvOnOffToggleCmd;
import com.ibm.ps.tv.api.cmd.TvCmdData;

public class ComputerToggle extends ATvOnOffToggleCmd
{  
    static public final String copyright = FW_Globals.IBMCopyright;

    //===========================================================================
    /** The instrumentation class unit. */
    private static final Unit unit = new Unit(RuRasUtil.classOf(ComputerToggle.class),
                                              RuRasUtil.packageOf(ComputerToggle.class), "1.7");
    //===========================================================================

    
    protected static String ATTRIBUTE_NAME = "infra_toggle_computers";
    
    /**
     * A basic constructor. 
     */
    public ComputerToggle() 
    {
        // Binds the toggle to the "infra_toggle_computers" attribute for any viewer.
        super(ATvCmd.SM_ANY_VIEWER, -1, ATTRIBUTE_NAME, false); 
    }

    /*
     * Overrides ATvOnOffToggleCmd.getAttributeValue 
     */
    public boolean getAttributeValue(TvCmdData data)
    {
        // The current state comes from the adapter that the command data resolves to, so every
        // toggle instance reflects the setting of the view it runs against.
        return (Util.includeComputers(Util.getAdapter(data)));
    
    }

    /*
     * Overrides ATvOnOffToggleCmd.setAttributeValue 
     */
    public void setAttributeValue(boolean b, TvCmdData data)
    {
        //========================================================================
        Function f = unit.entry(entryOf.Public, "setAttributeValue");
        //========================================================================

        TopologyAdapter adapter = Util.getAdapter(data);
        
        //save the setting in the adapter
        Util.setIncludeComputers(adapter, b);
 
        //now re-sync
        TopologyViewContext tvc = adapter.getTopologyViewContext(); 
        
        // The topology mode is set again from the adapter's current viewer mode before
        // repopulating, so the rebuilt content uses the viewer's present mode.
        Util.setTopologyMode(tvc, adapter.getViewerMode());
        // Repopulating the view makes the newly stored flag take effect; without this step the
        // displayed nodes stay as they were.
        adapter.initiateViewContentPopulation(tvc);
        
        // The trace exit records the view context that was repopulated.
        f.exitFunction(tvc);
    }
}
