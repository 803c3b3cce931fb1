package com.ibm.tivoli.tep.itmtopo.views;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import com.ibm.ps.reuse.ras.RuRasUtil;

// ----------------------------------------------------------------
/**
 * View Factory is a helper class to generate and hold ITV View implementations.
 * 
 */
public class ViewFactory
{
    // ----------------------------------------------------------------
    public static final String copyright = FW_Globals.IBMCopyright;

    // ----------------------------------------------------------------
    private static final Unit unit = new Unit(RuRasUtil.classOf(ViewFactory.class), RuRasUtil.packageOf(ViewFactory.class), "1.6");

    // ----------------------------------------------------------------
    private static ViewFactory singleton_=null;
    
    // ----------------------------------------------------------------
    private ViewFactory()
    {
        // do nothing
    }

    // ----------------------------------------------------------------
    /**
     * Get the singleton. It is lazy init.
     * 
     * @return The singleton
     */
    public final static ViewFactory getSingleton()
    {
        // This lazy check is not synchronized, so concurrent first calls may each build an
        // instance; the factory has no state, so any of them behaves the same.
        if (singleton_ == null)
            singleton_ = new ViewFactory();

        return singleton_;
    }

    // ----------------------------------------------------------------
    /**
     * Return get the default ITV view from the factory.
     * 
     * @return The default view of the factory.
     */
    public ITVGenerator getDefaultView()
    {
        // Each call builds a new generator, so callers never share the view context stored in one.
        return new InfrastructureView();
    }

    // ----------------------------------------------------------------
    /**
     * Return the sub-views of this ITV view from the factory.
     * 
     * @return The sub-views of this ITV view
     */
    public ITVGenerator.List getAvailableViews()
    {
        ITVGenerator.List vList = new ITVGenerator.List();
        // This is the only view offered, and its tag is the InfrastructureView class name.
        vList.add(new InfrastructureView());
        return vList;
    }
}
