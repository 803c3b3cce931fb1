package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.fw.pres.adapters.topo.toolbar.Navigation;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.gen.IRuHouseKeeping;
import com.ibm.ps.reuse.ras.RuRasUtil;
import com.objectspace.jgl.Stack;

public class CTMNavigation extends Navigation implements IRuHouseKeeping
{
    // ----------------------------------------------------------------
    /** Copyright notice */
    private static final String C = FW_Globals.IBMCopyright;
    private static final Unit unit = new Unit(CTMNavigation.class, "1.1");
    
    // ----------------------------------------------------------------
    /**
     * Constructor.
     * 
     * @param theAdapter
     *            The topology adapter.
     */
    public CTMNavigation(TopologyAdapter theAdapter)
    {
        super(theAdapter);
        Function func = unit.entry(entryOf.Public, RuRasUtil.classOf(CTMNavigation.class));
        func.exit();
    }

    // ----------------------------------------------------------------
    public void addToHistory(TopologyViewContext oldViewContext, TopologyViewContext newViewContext)
    {
        Function f = unit.entry(entryOf.Public, "addToHistory");
        // check for construction view & if it needs to be part of history
        if (((Boolean) oldViewContext.getProperty("-22051", Boolean.FALSE)).booleanValue())
        {
            // remove the flag from the view
            oldViewContext.removeProperty("-22051");
            // The flag is removed from both contexts so the same view is not pushed again on the
            // next navigation.
            newViewContext.removeProperty("-22051");
            // reset forward history
            forwardHistory.clear();
            // add current viewContext to backHistory
            pushHistory(oldViewContext, backHistory);
        }
        f.exit();
    }

    /**
     * Override the superclass
     */
    protected void selectHistory(Stack theHistory, Stack forwardHistory)
    {
        Function lFunc = unit.entry(entryOf.Restricted, "selectHistory");
        // save the context from which we are departing
        if (forwardHistory != null) // back or forward
            pushHistory(adapter_.getTopologyViewContext(), forwardHistory);
        // Popping happens before the context is reinstalled, so the target leaves the history it
        // was chosen from.
        TopologyViewContext oldContext = (TopologyViewContext) theHistory.pop(); // was the Top
        // Marking the context as navigation-initiated lets later code tell a back or forward move
        // apart from a new navigation.
        oldContext.setNavigationInitiated(true);
        // Property "-2000" holds the model context saved with the view, and it is restored below.
        Object modelContext = oldContext.getProperty("-2000");
        adapter_.putTopologyViewContext(oldContext); // the target view now 'Top'
        // Enablement is updated after the history stacks change so the back and forward controls
        // match them.
        updateUIEnablement();
        // restore the MC. new actions may refer to this
        adapter_.getContext().restoreModel((PBased) modelContext, adapter_.getWorkspace().getModelContext(), 0);
        // populate the contents of the restored view
        adapter_.initiateViewContentPopulation(oldContext);
        lFunc.exit();
    }
}
