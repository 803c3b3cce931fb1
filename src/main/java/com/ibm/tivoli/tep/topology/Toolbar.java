/*
 * Adds controls to the adapter's toolbar in the order listed by string arrays in the UI model's
 * "-22027" section: "-22029" for the graphic view and "-22028" for the table view. Names a method
 * does not recognise are skipped. A missing model, section or array adds nothing. Navigation is
 * kept in the topology UI context, so both toolbars of one context share a single navigation
 * object.
 */
package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.toolbar.CommonUI;
import candle.fw.pres.adapters.topo.toolbar.Navigation;

import com.objectspace.jgl.Array;

import java.util.ArrayList;

public class Toolbar {
	public static final String copyright = FW_Globals.IBMCopyright ;
	
	static private final candle.kjr.trace.Unit unit = 
	    new candle.kjr.trace.Unit(Toolbar.class, "1.11") ;
	    
	/**
	 * These lists record the option names each toolbar method recognises; nothing in this class
	 * reads them, because the methods match literal strings.
	 */
	public static ArrayList supportedGraphicOptions = new ArrayList();
	public static ArrayList supportedTableOptions = new ArrayList();
	
	static {
		java.util.Collections.addAll(
			supportedGraphicOptions,
			new String[]{
				"navigation",
				"zoomSlider",
				"overview",
				"separator",
				"switchToTable",
				"quickFind",
				"fitToView",
				"statusFilter"
			}
		); 
		java.util.Collections.addAll(
				supportedTableOptions,
				new String[]{
					"navigation",
					"separator",
					"switchToGraph",
					"statusFilter"
				}
	    );
	}
	
	public Toolbar(TopologyAdapter adapter) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "Toolbar(PropertySet,TopologyAdapter)") ;
		
		adapter_ = adapter ;
		
		function.exit() ;
	}
	
	public void createGraphicToolbar() {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "createGraphicToolbar()") ;
		
		PropertySet ui_model = MetaDataFactory.getUIModel(adapter_) ;
		
		if (ui_model != null) {
		    PropertySet toolbar_data = (PropertySet)ui_model.getProperty("-22027") ;
		    
		    Array toolbar_options = null ;
		    
		    if (toolbar_data != null)
		        toolbar_options = (Array)toolbar_data.getProperty("-22029") ; 

			// The null test is part of the loop condition, so a missing "-22029" array simply ends
			// the loop before the first pass.
			for (int i = 0; toolbar_options != null && i < toolbar_options.size(); i++) {
				// Each occurrence of a name triggers its add call again, so a name listed twice is
				// contributed twice.
				if (toolbar_options.at(i).equals("navigation")) addNavigation() ;
				else if (toolbar_options.at(i).equals("zoomSlider")) CommonUI.addZoomSlider(adapter_) ;
				else if (toolbar_options.at(i).equals("overview")) CommonUI.addOverview(adapter_) ;
				else if (toolbar_options.at(i).equals("separator")) adapter_.getToolBarAdapter().addSeparator(null) ;
				else if (toolbar_options.at(i).equals("switchToTable")) CommonUI.addViewAsTable(adapter_) ;
				else if (toolbar_options.at(i).equals("quickFind")) CommonUI.addQuickFind(adapter_) ;
				else if (toolbar_options.at(i).equals("fitToView")) CommonUI.addFitToWindow(adapter_) ;
				else if (toolbar_options.at(i).equals("statusFilter")) CommonUI.addStatusFilters(adapter_) ;
			} 
		} 
		function.exit() ;
	}
	
	public void createTableToolbar() {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "createTableToolbar()") ;
		
		PropertySet ui_model = MetaDataFactory.getUIModel(adapter_) ;
		
		if (ui_model != null) {
		    PropertySet toolbar_data = (PropertySet)ui_model.getProperty("-22027") ;
			    
		    Array toolbar_options = null ;
		    
		    if (toolbar_data != null)
		        toolbar_options = (Array)toolbar_data.getProperty("-22028") ; 
	
			// Recognises only the table-view subset; graphic-only names such as "zoomSlider" are
			// ignored here.
			for (int i = 0; toolbar_options != null && i < toolbar_options.size(); i++) {
				if (toolbar_options.at(i).equals("navigation")) addNavigation() ;
				else if (toolbar_options.at(i).equals("separator")) adapter_.getToolBarAdapter().addSeparator(null) ;
				else if (toolbar_options.at(i).equals("switchToGraph")) CommonUI.addViewAsGraphic(adapter_) ;
				else if (toolbar_options.at(i).equals("statusFilter")) CommonUI.addStatusFilters(adapter_) ;
			}
		}
		function.exit() ;
	}
	
// private stuff
	private final TopologyAdapter adapter_ ;
	
	/**
	 * Reuses the Navigation stored in the topology UI context and creates a CTMNavigation only on
	 * first use. contributeToToolbar runs on every call, including when the object already
	 * existed.
	 */
	private void addNavigation() {
		Navigation navigation =
			(Navigation)adapter_.getTopologyUIContext().getProperty(Navigation.UI_CONTEXT_KEY) ;

		if (navigation == null) {
			navigation = new CTMNavigation(adapter_) ;

			adapter_.getTopologyUIContext()
			        .putProperty(Navigation.UI_CONTEXT_KEY, navigation);
		}

		navigation.contributeToToolbar();
	}
}
