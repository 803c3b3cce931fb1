/*
 * Fills the topology view's toolbar for each display mode. graphicMode and tableMode both take the
 * adapter's toolbar and product and add controls in a fixed order, split by separators. Graphic
 * mode adds navigation, the computer toggle, zoom slider, fit-to-window, overview, view-as-table
 * and quick find. Table mode adds only navigation, the computer toggle and view-as-graphic.
 */
package com.ibm.tivoli.tep.itmtopo.impl;

import candle.fw.FW_Globals;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.reuse.RuCnpFactory;
import candle.fw.pres.adapters.topo.toolbar.CommonUI;
import candle.fw.pres.adapters.topo.tv.TvActionAdapter;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.ibm.ps.reuse.ras.RuRasUtil;

/**
 * This class describes the toolbars that will be shown in the topology view,
 * one for graphic mode and one for table mode.
 *
 */
public class Toolbar 
{
   public static final String copyright = FW_Globals.IBMCopyright;

   private static final Unit unit = new Unit(RuRasUtil.classOf(Toolbar.class),
                  RuRasUtil.packageOf(Toolbar.class), "1.9");
   
   public static final void graphicMode(TopologyAdapter adapter,
         CommonUI.Snapshot s, Bundle toolBarBundle)
   {
      ToolBarAdapter tba = adapter.getToolBarAdapter();
      // The cast requires the adapter's product to be this package's Product, which supplies the
      // computer toggle command.
      Product product = (Product) adapter.getProduct();
      
      CommonUI.addNavigation(adapter);
      
      tba.addSeparator(null);

      Toolbar.addComputerToggle(adapter, product, tba);

      tba.addSeparator(null);
      
      CommonUI.addZoomSlider(adapter);
      CommonUI.addFitToWindow(adapter);
      CommonUI.addOverview(adapter);
      
      tba.addSeparator(null);
      
      CommonUI.addViewAsTable(adapter);

      tba.addSeparator(null);
      CommonUI.addQuickFind(adapter);
   }
   
   /**
    * Adds the computer toggle action and sets its selected state from Util.includeComputers, so
    * the button matches the flag cached in the adapter each time the toolbar is rebuilt.
    */
   private static void addComputerToggle( TopologyAdapter adapter, Product product, ToolBarAdapter tba )
   {
      ResourceGroup rg = RuCnpFactory.makeResGroup("infra_toggle_computers", "kfw", IDefs.IMAGE_BUNDLE_ID);
      
      tba.addAction(
            new TvActionAdapter(
                  rg, 
                   product.getComputerToggleCommand(), 
                     adapter), 
                        true)
         .setSelected(Util.includeComputers(adapter));
      
   }
   
   public static final void tableMode(TopologyAdapter adapter,
         CommonUI.Snapshot s, Bundle toolBarBundle)
   {
      ToolBarAdapter tba = adapter.getToolBarAdapter();
      
      Product product = (Product) adapter.getProduct();
      
      CommonUI.addNavigation(adapter);
      
      tba.addSeparator(null);
      
      Toolbar.addComputerToggle(adapter, product, tba);

      tba.addSeparator(null);
      
      CommonUI.addViewAsGraphic(adapter);
   }
   
}
