/*
 * Supplies the node and link adornment sets the topology renderer draws with. Each list is built
 * on first request and then kept in a static field shared by all instances. The node list is the
 * factory's standard list with an extra Aggregate adornment in the south-west region of its first
 * set. Aggregate draws an expand icon on collapsed aggregate elements, a collapse icon on expanded
 * ones, and nothing on other elements.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.topo.reuse.RuCnpDataFactory;
import candle.kjr.trace.Unit;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ITvAdornmentRegionalLayout;
import com.ibm.ps.tv.api.ITvRenderInfo;
import com.ibm.ps.tv.api.TvAdornmentSet;
import com.ibm.ps.tv.plugins.topo.AZoomBasedIcon;
import com.ibm.ps.tv.plugins.topo.TivoliTopologyRendererPlugin;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * This is the class that supplies metadata for drawing images/connectors
 * for the topology viewer
 * 
 *
 */
public class TopologyPlugin extends TivoliTopologyRendererPlugin
{
   public static final String copyright = FW_Globals.IBMCopyright;

   private static final Unit unit = new Unit(RuRasUtil.classOf(TopologyPlugin.class),
         RuRasUtil.packageOf(TopologyPlugin.class), "1.7");
   
   public TopologyPlugin()
   {
   }
   
   // these do not change
   private static List cvLinkSets;
   /**
    * Both caches are static and are never reset, so every TopologyPlugin instance returns the same
    * list objects.
    */
   private static List cvNodeSets;
   
   // ================================================================================
   // Getters for Node and Link AdornmentSets
   // ================================================================================
   public final List getNodeAdornmentSets()
   {
      if ( cvNodeSets == null )
      {
         cvNodeSets = RuCnpDataFactory.getNodeAdornmentSets(true, true);
         // The Aggregate adornment goes into the first set of the list returned by the factory.
         TvAdornmentSet sets = (TvAdornmentSet) cvNodeSets.get(0);
         
         sets.addAdornment(new Aggregate(), 
               ITvAdornmentRegionalLayout.SW);
         
         cvNodeSets.add(sets);
      }
      return cvNodeSets;
   }
   
   public final List getLinkAdornmentSets()
   {
      if ( cvLinkSets == null )
         cvLinkSets = RuCnpDataFactory.getLinkAdornmentSets();
      return cvLinkSets;
   }
   
   // =====================================================
   //               Aggregate Class
   // =====================================================
   static final class Aggregate extends AZoomBasedIcon
   {
      private static ImageIcon iconExpand, iconCollapse;
      
      Aggregate()
      {
         super((short)10, 0.7);
      }
   
      /**
       * Non-aggregate elements get null, so no icon is drawn; a resource that is not an ITVElement
       * throws on the cast, which is caught and also gives null.
       */
      protected final ImageIcon getIcon( ITvRenderInfo rii )
      {
         ImageIcon rc = null;
         try
         {
            ITVElement ave = (ITVElement) rii.getDEI().getRes();
            if ( ave.isAggregate() )
            {
               // Collapsed aggregates get the expand icon, expanded ones the collapse icon.
               rc = ave.isCollapsed() ? getIconExpand() : getIconCollapse();
            }
         }
         catch ( Exception e ) {}
         
         return rc;
      }
      
      /**
       * Each icon is loaded from the product image bundle on first use and kept in a static field
       * shared by all Aggregate instances.
       */
      private final ImageIcon getIconExpand()
      {
         if ( iconExpand == null )
            iconExpand = makeIcon("INFRASTRUCTURE_EXPAND_IMAGE");
         return iconExpand;   
      }
      
      private final ImageIcon getIconCollapse()
      {
         if ( iconCollapse == null )
            iconCollapse = makeIcon("INFRASTRUCTURE_COLLAPSE_IMAGE"); 
         return iconCollapse;   
      }
      
      private final ImageIcon makeIcon(String key)
      {
         return new ImageIcon(Product.MY_IMG_BUNDLE.getImage(key));
      }
   }
}
