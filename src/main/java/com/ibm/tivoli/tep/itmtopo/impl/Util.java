/*
 * Static helpers shared by the topology classes. They build element and link IDs, keep one lazily
 * created timestamp, and run report queries either in one go or page by page. Per-view state
 * (focal point, topology mode) is kept in an ITVState object stored as a property of the
 * TopologyViewContext. Adapter-wide values (computer flag, status message) live in the adapter
 * cache, and getElement finds a model element by ID. SharedContextMenu uses getElement,
 * getFocalPoint and setFocalPoint to decide on and start a drill-down.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.api.cmd.TvCmdData;

import java.util.Date;

public class Util 
{
   public static final String copyright = FW_Globals.IBMCopyright;

   private static final Unit unit = new Unit(RuRasUtil.classOf(Util.class),
         RuRasUtil.packageOf(Util.class), "1.17");
   
   private static final String STATE = "ITVState";
   
   private static final String ID_SEP = ".";
   
   private static final String ID = "ID.";
   
   /**
    * Example: makeID("X") gives "ID.X", and makeID("T", "P") below gives "ID.T.P".
    */
   public static final String makeID( String sa )
   {
      return ID + sa; 
   }
   
   public static final String makeID( String type, String parent )
   {
      return ID + type + ID_SEP + parent;
   }


   /**
    * Every call to getTS between two resets gets the same Date object; the first call after
    * resetTS creates a new one with the current time.
    */
   private static Date ts_ = null;
   
   public static final Date getTS()
   {
      if ( ts_ == null )
         ts_ = new Date();
      return ts_;
   }

   public static final void resetTS()
   {
      ts_ = null;
   }

   /* ----------------------------------------------------------------------------------*
    *                          R E S O U R C E   Q U E R Y
    * ----------------------------------------------------------------------------------*/   

   public static PBasedTable invokeQuery( String querySet ) throws OperationException
   {
      return invokeQuery(querySet, null);
   }

   /**
    * Runs the named report query set and returns all rows in one table. An unsupported request
    * gives null, while other OperationExceptions propagate to the caller. Elapsed time is traced
    * either way.
    */
   public static PBasedTable invokeQuery( String querySet, PropertySet credsAndConstraints ) 
         throws OperationException
   {
      Function trc = unit.entry(entryOf.Public, "invokeQuery()");
      
      PBasedTable rc = null;
      PBasedRequest query = null;
      
      long start = System.currentTimeMillis();
      try {
         query = RequestFactory.makeRequest("REPORT", 0, "REPORT", querySet);

         // pull all rows in one go
         query.setPullSize(Integer.MAX_VALUE-1);
         
         if ( credsAndConstraints != null )
            query.addConstraints(credsAndConstraints);
         
         query.execute();
 
         rc = (PBasedTable) query.getResult();
      }
      catch ( RequestNotSupportedException e ) 
      {
         rc = null;
         if ( trc.isTracing(classOf.Error) )
            trc.print("EXCEPTION: "+e.toString());
      }
      finally { if ( query != null ) query.cleanup(); }

      if ( trc.isTracing(classOf.Detail) )
         trc.print("Elapsed time = "+(System.currentTimeMillis()-start));
      
      return (PBasedTable) trc.exitFunction(rc);
   }
   
   /**
    * Prepares a paged query, using pageSize as both pull size and page size, executes it once and
    * returns the request without cleanup, so the caller keeps it for invokeQueryPage. An
    * unsupported request gives null.
    */
   public static PBasedRequest invokeQueryPageInit( String querySet, PropertySet credsAndConstraints,
         int pageSize) 
         throws OperationException
   {
      Function trc = unit.entry(entryOf.Public, "invokeQueryPageInit()");
      
      PBasedRequest query = null;
      
      long start = System.currentTimeMillis();
      try {
         query = RequestFactory.makeRequest("REPORT", 0, "REPORT", querySet);

         // pull one page at a time
         query.setPullSize(pageSize);
         query.setPageSize(pageSize);
         
         if ( credsAndConstraints != null )
            query.addConstraints(credsAndConstraints);
         
         query.execute();
      }
      catch ( RequestNotSupportedException e ) 
      {
         query = null;
         if ( trc.isTracing(classOf.Error) )
            trc.print("EXCEPTION: "+e.toString());
      }
      
      if ( trc.isTracing(classOf.Detail) )
         trc.print("Elapsed time = "+(System.currentTimeMillis()-start));
      
      trc.exitFunction(query);
      return query;
   }
   
   /**
    * Moves a request from invokeQueryPageInit to page pageNum, executes it again and returns that
    * page's table. query must be non-null, and an unsupported request gives null.
    */
   public static PBasedTable invokeQueryPage( PBasedRequest query, int pageNum ) throws OperationException
   {
      Function trc = unit.entry(entryOf.Public, "invokeQueryPage()");
      
      long start = System.currentTimeMillis();
      PBasedTable rc = null;
      try {
         query.setCursorToPage(pageNum);
         
         query.execute();
 
         rc = (PBasedTable) query.getResult();
      }
      catch ( RequestNotSupportedException e ) 
      {
         if ( trc.isTracing(classOf.Error) )
            trc.print("EXCEPTION: "+e.toString());
      }
      
      if ( trc.isTracing(classOf.Detail) )
         trc.print("Elapsed time = "+(System.currentTimeMillis()-start));
      
      trc.exitFunction(rc);
      return rc;
   }

   // ====================================================================
   // ITEM
   // ====================================================================
   
   public static String getFocalPoint(TopologyViewContext context)
   {
      return Util.getState(context).itvFocalPoint;
   }
   
   public static void setFocalPoint( TopologyViewContext context, String focalPoint )
   {
      Util.getState(context).itvFocalPoint = focalPoint;
   }
   
   /**
    * The first access creates an empty ITVState and stores it under the "ITVState" property, so
    * getters never see a null state and setters change the object held by the context.
    */
   public static ITVState getState(TopologyViewContext context)
   {
      ITVState rc = (ITVState) context.getProperty(STATE, null);
      if ( rc == null )
      {
         rc = new ITVState();
         context.putProperty(STATE, rc);
      }
      return rc;
   }
   
   // Returns true only in backbone mode
   public static boolean isBackboneMode(TopologyViewContext tvc)
   {
      // Matching ignores case; a context with no stored query is neither backbone nor full
      // topology.
      return "ITVBackboneTopology".equalsIgnoreCase(Util.getViewQuery(tvc));
   }
   
   public static boolean isFullTopology(TopologyViewContext tvc)
   {
      return "ITVFullTopology".equalsIgnoreCase(Util.getViewQuery(tvc));
   }
   
   private static final String ITV_TVC_QUERY = "ITV_TVC_QUERY";
   
   public static void setViewQuery(TopologyViewContext tvc, String query)
   {
      tvc.putProperty(ITV_TVC_QUERY, query);
   }
   
   public static String getViewQuery(TopologyViewContext tvc)
   {
      return (String) tvc.getProperty(ITV_TVC_QUERY, null);
   }
   
   // changes depending on mode
   public static String getViewTitle( TopologyViewContext tvc ) 
   {
      String rgk = "KFWa0000001";  // full topology
      
      String focalPoint = getFocalPoint(tvc);
      if ( focalPoint != null )
         rgk = "KFWa0000003";  // drilled
      
      // The backbone check runs last, so it overrides the drilled key even when a focal point is
      // set. The focal point is passed to getString as the argument and is null when the view is
      // not drilled.
      if ( Util.isBackboneMode(tvc) )
         rgk = "KFWa0000002";  // backbone
         
      return Product.MY_BUNDLE.getString(rgk, focalPoint);
   }
   
   // ====================================================================
   // LINK
   // ====================================================================
   
   public static String getLinkID(String type, String s1, String s2)
   {
      // Example: getLinkID("T", "a", "b") gives "T.a-b".
      return type+ID_SEP+s1+"-"+s2;
   }
   
   // ====================================================================
   // Is the given adapter including computers?
   // ====================================================================
   public static boolean includeComputers(TopologyAdapter adapter)
   {
      boolean rc = false;
      try
      {
         // A missing cache entry defaults to false, and any exception, such as a value that is not
         // a Boolean, also gives false.
         rc = ((Boolean)adapter.getAdapterCache().getProperty(
               "infra_toggle_computers", Boolean.FALSE)).booleanValue(); 
      }
      catch ( Exception e ){ rc = false; }
      return rc;   
   }
   
   public static void setIncludeComputers(TopologyAdapter adapter, boolean b)
   {
      adapter.getAdapterCache().putProperty(ComputerToggle.ATTRIBUTE_NAME, b ? Boolean.TRUE : Boolean.FALSE);
   }


   // ====================================================================
   // Mark the adapter's workspace as changed
   // ====================================================================
   static final void markWorkspaceChanged(TopologyAdapter adapter)
   {
      // Without a workspace the call does nothing.
      Workspace ws = adapter.getWorkspace();
      if ( ws != null )
         ws.setWorkspaceChanged(true);
   }

   /**
    * Return the resource string that should be used for online
    * @param s payload value (Y/N)
    * @return a resource string that may be used to .getString to
    *         obtain the localized value. E.g. KFWf048
    */
   public static String getOnlineStatusID( String s )
   {
      // Null input gives an empty string; "Y" in any case maps to KFWf048 and every other value,
      // such as "n" or "x", maps to KFWf049.
      String rc = "";
      if ( s != null )
      {
         rc = "Y".equalsIgnoreCase(s) ? "KFWf048" : "KFWf049";
      }
      return rc;
   }
   
   
   // ====================================================================
   // Helper for Actions
   // ====================================================================
   public static TopologyAdapter getAdapter(TvCmdData cmdData)
   {
      // Actions find their adapter in the command data under "cd.topoAdapter".
      return (TopologyAdapter) cmdData.getObject("cd.topoAdapter");
   }

   
   // ====================================================================
   // Toolbar graphic/table
   // ====================================================================
   
   public static String getTopologyMode(TopologyViewContext tvc)
   {
      return Util.getState(tvc).itvTopologyMode;
   }
   
   public static void setTopologyMode( TopologyViewContext tvc, String tm )
   {
      Util.getState(tvc).itvTopologyMode = tm;
   }
   
   
   // ====================================================================
   // Status Message Area
   // ====================================================================
   
   private static final String ITV_STATUS_MSG = "ITV_STATUS_MSG";
   
   public static String getStatusMessage( TopologyAdapter adapter )
   {
      // A null adapter gives null, and an adapter with no stored message gives an empty string;
      // setStatusMessage needs a non-null adapter.
      return adapter == null ? null : (String) adapter.getAdapterCache().getProperty(ITV_STATUS_MSG, "");
   }
   
   public static void setStatusMessage( TopologyAdapter adapter, String msg )
   {
      adapter.getAdapterCache().putProperty(ITV_STATUS_MSG, msg);
   }
   
   public static void clearStatusMessage( TopologyAdapter adapter )
   {
      // Clearing stores an empty string, the same value getStatusMessage returns when nothing was
      // stored.
      setStatusMessage(adapter, "");
   }
   
   // ====================================================================
   // Given an ID, find the ITVElement in the adapter's model list
   // ====================================================================
   public static ITVElement getElement( TopologyAdapter adapter, String id )
   {
      ITVElement rc = null;
      try
      {
         
         // Any failure along this chain, such as a missing viewer or model, is caught and gives
         // null, as does a found resource that is not an ITVElement.
         TvRes res = adapter.getViewer().getModel().getModelData().getResList().findRes(id);
         if ( res != null && res instanceof ITVElement )
            rc = (ITVElement) res;
      }
      catch ( Exception e ) { rc = null; }
      return rc;
   }
   
   // ====================================================================
   // Extract the group for a resource in the ITM hier from its resource type
   // ====================================================================
   public static String getGroup( ITVElement ave )
   {
      // The group comes from the ITM_HIER_GROUP_LEVEL property of the element's resource type in
      // DataFactory's type list, not from the element itself.
      return DataFactory.getResTypeList().findResType(ave.getResType()).getString("ITM_HIER_GROUP_LEVEL");
   }
}
