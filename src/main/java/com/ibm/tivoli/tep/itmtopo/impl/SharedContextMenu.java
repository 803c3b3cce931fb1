/*
 * Builds the topology view's context-menu entries and carries out drill-down on aggregate
 * elements. forObjects adds a drill-down action when exactly one node is selected and its element
 * is an aggregate, and adds a zoom-to-selected action in graphic mode. When the drill-down action
 * runs, DrillDown gets the adapter from the command data and calls handleDrillDown.
 * handleDrillDown puts the chosen tag as focal point into a new view context copied from the
 * current one, clears the topology mode and asks the adapter to repopulate the view.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.adapters.topo.TopologyViewContext;
import candle.fw.pres.adapters.topo.tv.TvActionAdapter;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.TvNodeForRes;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.cmd.TvAllNop;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.api.cmd.TvGraphicZoomToSelected;
import com.ibm.tivoli.tep.itmtopo.views.ViewFactory;

/**
 * This class houses common methods used by the topology context menus,
 * including drill-down into aggregate elements.
 *
 */
public class SharedContextMenu
{ 
   public static final String copyright = FW_Globals.IBMCopyright;

   /**
    * Trace unit for this class; handleDrillDown takes its trace function from it to print detail
    * messages.
    */
   private static final Unit unit = 
         new Unit( RuRasUtil.classOf(SharedContextMenu.class), 
               RuRasUtil.packageOf(SharedContextMenu.class), "1.14");
   
   static final Bundle MY_BUNDLE = TopologyAdapter.getBundle();  // our resources
   
   public static void forBackground( TopologyAdapter adapter, TopologyAdapter.PopupContext context,
         MenuDefinition pm, ActionDispatcher ad, ViewFactory views)
   {
   }
   
   public static void forObjects( TopologyAdapter adapter, TopologyAdapter.PopupContext context,
         MenuDefinition pm, ActionDispatcher ad )
   {  
      // An exception while reading the selection or looking up the element only drops the
      // drill-down item, because the zoom item is handled after this try block.
      try
      {
         TvViewerContentList vcl = context.getVCL();

         // With zero or several selected nodes no drill-down item is added.
         if ( vcl.getNodeForResCount() == 1 )
         {
            String tag = ((TvNodeForRes) vcl.getNodeForResList().get(0)).getTag();

            // getElement gives null when the tag is not in the model or its resource is not an
            // ITVElement, so the null check below covers both cases.
            ITVElement ave = Util.getElement(adapter, tag);
            
            if ( ave != null && ave.isAggregate() )
            {
               TopologyBasedProduct.addAction(makeDrillDown(adapter, tag), pm, ad);
            }
         }
      } catch ( Exception e ){}
      
      // Zoom-to-selected does not depend on the selection, only on the view being in graphic mode.
      if ( context.inGraphicMode_ )
      {
         TopologyBasedProduct.addAction(makeZoomSelected(adapter), pm, ad);
      }
   }
   
   /**
    * Resolves the tag of the single selected node and defers to the tag overload; null arguments
    * or a selection of other than one node skip the drill-down entirely.
    */
   public static boolean handleDrillDown(TopologyAdapter adapter, TvViewerContentList vcl)
   {
      boolean rc = false;
      if ( adapter != null && vcl != null )
      {
         if ( vcl.getNodeForResCount() == 1 )
         {
            String tag = ((TvNodeForRes) vcl.getNodeForResList().get(0)).getTag();
            rc = handleDrillDown(adapter, tag);
         }
      }
      return rc;
   }
   
   public static boolean handleDrillDown(TopologyAdapter adapter, String tag)
   {
      boolean rc = false;
      Function trc = unit.entry(entryOf.Public, "handleDrillDown");
      if ( adapter != null && tag != null )
      {
         ITVElement doer = Util.getElement(adapter, tag);
         
         boolean canDrillDown = doer != null && doer.isAggregate();
         
         // now compare the current focal point with the newly drilled one
         TopologyViewContext context = adapter.getTopologyViewContext();  // previous tvc
         String oldFP = Util.getFocalPoint(context);
         // A null old focal point means the view is not drilled yet, so any aggregate counts as
         // different. Example: with focal point "A", tag "B" on an aggregate starts a refresh,
         // while tag "A" again does nothing.
         boolean different = canDrillDown && (oldFP == null || !oldFP.equals(tag));
            
         if ( different )
         {
            if ( trc.isTracing(classOf.Detail) )
               trc.print("Initiating drill-down on ....." + tag);
            
            // The new focal point and mode are set on a fresh context filled by copy from the
            // current one, and that context is what the refresh receives.
            TopologyViewContext tvc = new TopologyViewContext();
            tvc.copy(context, true);
            Util.setFocalPoint(tvc, tag);
            Util.setTopologyMode(tvc, null);  // reset the topology mode
            initiateRefresh(adapter, tvc);
         }
      }
      return rc;
   }
   
   // this initiates a complete refresh
   private static void initiateRefresh( TopologyAdapter adapter, TopologyViewContext tvc )
   {
      adapter.initiateViewContentPopulation(tvc);
   }
   
   private static TvActionAdapter makeZoomSelected( TopologyAdapter adapter )
   {
      return new TvActionAdapter(new ResourceGroup("KFWtvA08"),
            new TvGraphicZoomToSelected(), adapter);
   }
   
   /**
    * The target tag is fixed in the command when the menu is built, so the action drills into the
    * node that was selected when the menu opened.
    */
   private static TvActionAdapter makeDrillDown(TopologyAdapter adapter, String tag)
   {
      return new TvActionAdapter(
            new ResourceGroup("ACTION_INFRASTRUCTURE_DRILLDOWN"),
                  new DrillDown(tag), adapter);
   }
   
   /**
    * Command that performs the same drill-down in graphic and table mode, since graphicImpl and
    * tableImpl both route to drillDown.
    */
   protected static class DrillDown extends TvAllNop
   {
      private String target_ = null;
      
      public DrillDown(String target)
      {
         target_ = target;
      }
      
      public void graphicImpl(TvCmdData cd)
      {
         drillDown(cd);
      }
      
      public void tableImpl(TvCmdData cd)
      {
         drillDown(cd);
      }
      
      private void drillDown(TvCmdData cd)
      {
         // If the command data carries no adapter the command does nothing.
         TopologyAdapter adapter = Util.getAdapter(cd);
         if ( adapter != null )
         {
            handleDrillDown(adapter, target_);
         }
      }
   }
}
