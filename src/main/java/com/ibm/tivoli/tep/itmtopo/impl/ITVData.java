package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;

/**
 * Static helpers that run the ITV topology queries and pull single values out of their result
 * tables.
 */
public class ITVData
{
    static public final String copyright = FW_Globals.IBMCopyright;

    //===========================================================================
    /** The instrumentation class unit. */
    private static final Unit unit = new Unit(RuRasUtil.classOf(ITVData.class),
                                              RuRasUtil.packageOf(ITVData.class), "1.8");
    
    //===========================================================================

    private static final String QUERY_ITV_HUB  = "ITVIdentifyHub";
    /**
     * Query names below are passed as-is to Util.invokeQuery.
     */
    private static final String QUERY_ITV_SIZE = "ITVDeploymentSize";

    /** The full topology query name. */
    public static final String QUERY_ITV_FULL       = "ITVFullTopology";
    
    /** The backbone topology query name. */
    public static final String QUERY_ITV_BACKBONE   = "ITVBackboneTopology";
    
    /** The TEMS topology query name. */
    public static final String QUERY_ITV_TEMS       = "ITVTEMSTopology";
	
    /**
     * Get the name of the hub.
     * 
     * @return String the hub
     * 
     * @throws OperationException 
     */
    public static String getHub() throws OperationException
    {
        //==============================================================================
        final Function f = unit.entry(entryOf.Public, "getHub");
        //==============================================================================

        String hub = null;
        PBasedTable table = Util.invokeQuery(QUERY_ITV_HUB);

        if(table != null)
        {
            // Null means the query gave no table; an empty string means the table had no rows.
            hub = "";
            ForwardIterator iter = table.start();

            // Only the first row is read; any further rows are ignored.
            if(iter.hasMoreElements())
            	
                hub = (String)table.getValue("NODE", iter, false);
        }
        
        return (String)f.exitFunction(hub);
    }
    
    /**
     * Get the deployment size.
     * 
     * @return an integer representing the size, or -1 if the size can't be determinted.
     * 
     * @throws OperationException
     */
    public static int getDeploymentSize() throws OperationException
    {
        //==============================================================================
        final Function f = unit.entry(entryOf.Public, "getDeploymentSize");
        //==============================================================================

        final int size_default = -1;
        // Stays -1 when there is no table, no row, or a null "Type" value.
        int size = size_default;
        
        PBasedTable table = Util.invokeQuery(QUERY_ITV_SIZE);
        
        if (table != null)
        {
        	ForwardIterator iter = table.start();
        	if (iter.hasMoreElements())
        	{
        		// The "Type" column must hold an Integer, otherwise this cast throws
        		// ClassCastException.
        		Integer intobj = (Integer)table.getValue("Type", iter, false);
        		if (intobj != null)
        		{
        			size = intobj.intValue();
        		}
        	}
        }
        
        return f.exitFunction(size);
    }
    
    /**
     * Get the nodelist of TEMS agents.
     * 
     * @param queryName the name of the query to invoke.
     * 
     * @return PBasedTable the query result
     * @throws OperationException 
     */
    public static PBasedTable getNodelist(String queryName) throws OperationException
    {
    	return getNodelist(queryName,null);
    }
    
    /**
     * Get the nodelist of TEMS agents.
     * 
     * @param queryName the name of the query to invoke.
     * @param temsName the name of the TEMS, which is used to filter query.
     * 
     * @return PBasedTable the query result
     * @throws OperationException 
     */
    public static PBasedTable getNodelist(String queryName, String temsName) throws OperationException
    {
        //==============================================================================
        Function f = unit.entry(entryOf.Public, "getNodelist");
        //==============================================================================

        PropertySet properties = new PropertySet();
        
        Array affinities = UserManager.getCurrentUser().getAllowedApplications();

        Object affinity = null;
        // A single allowed application is passed as the bare element; zero or several are passed
        // as the whole Array.
        if (affinities.size() == 1)
        {
            affinity = affinities.at(0);
        }
        else
        {
            affinity = affinities;
        }

        properties.putProperty("-1032", affinity);
    	
        // With no TEMS name, the query runs without a TEMS filter.
        if (temsName != null)
        	properties.putProperty("TEMS", temsName);
        
        return (PBasedTable)f.exitFunction(Util.invokeQuery(queryName, properties));
    }
    
}
