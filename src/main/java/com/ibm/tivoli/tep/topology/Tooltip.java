/*
 * Builds tooltip text for buses, nodes, links and connections. Each method starts with a default
 * text, either the element's name or "from -> to" built from its ref.from and ref.to values. If
 * the UI model's "-22012" section holds a template key for that kind, the text is formatted from
 * that template instead: key "-22013" takes the text built by TableViewPlugin, and any other key
 * is looked up through BundleManager. Inserts come from TvInserts, overlaid with the resource's
 * values for buses and nodes or with the "-22048" model's properties for links and connections,
 * and TopologyFormatter fills in the template.
 */
package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.resource.BundleManager;

import com.ibm.ps.reuse.data.RuDataMap;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvRes;
import com.ibm.ps.tv.apputil.TvInserts;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public class Tooltip {
	public static final String copyright = FW_Globals.IBMCopyright ;
	
	static private final candle.kjr.trace.Unit unit = 
	    new candle.kjr.trace.Unit(Tooltip.class, "1.6") ;
	    
	public Tooltip(TopologyAdapter adapter) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "Tooltip(PropertySet,TopologyAdapter,ITvDisplayableElementInfo)") ;
		
		adapter_ = adapter ;
		
		function.exit() ;
	}
	
	public String forBus(ITvDisplayableElementInfo chief) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "forBus()") ;
		
		// With a null adapter an empty PropertySet is used, so the default name is returned. A
		// non-null adapter must have a registered UI model, because getUIModel returns null
		// otherwise.
		PropertySet ui_model = adapter_ != null? MetaDataFactory.getUIModel(adapter_) : new PropertySet() ;
		PropertySet tool_tips = (PropertySet)ui_model.getProperty("-22012") ;
		    
		String res = chief.getName() ;
		    
		if (tool_tips != null) {
			String ui_bus_value = (String)tool_tips.getProperty("bus") ;
			
			if (ui_bus_value != null) res = formatToolTip(chief, ui_bus_value) ;
		}
		
		function.exitFunction(res) ;
		return res ;
	}
	
	public String forConnection(ITvDisplayableElementInfo info) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "forConnection()") ;
		
		PropertySet ui_model = adapter_ != null? MetaDataFactory.getUIModel(adapter_) : new PropertySet() ;
		PropertySet tool_tips = (PropertySet)ui_model.getProperty("-22012") ;
		    
		// Default text, such as "A -> B" when ref.from is A and ref.to is B, used when no "-22088"
		// template key is configured.
		String res = info.getElement().getString("ref.from") + " -> " +
		             info.getElement().getString("ref.to") ;
		    
		if (tool_tips != null) {
			String ui_connection_value = (String)tool_tips.getProperty("-22088") ;
			
			// Passing false fills inserts from the element's "-22048" model instead of its
			// resource.
			if (ui_connection_value != null) res = formatToolTip(info, ui_connection_value, false) ;
		}
		
		function.exitFunction(res) ;
		return res ;
	}
	
	public String forLink(ITvDisplayableElementInfo info) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "forLink()") ;
		
		PropertySet ui_model = adapter_ != null? MetaDataFactory.getUIModel(adapter_) : new PropertySet() ;
		PropertySet tool_tips = (PropertySet)ui_model.getProperty("-22012") ;
		    
		String res = info.getElement().getString("ref.from") + " -> " +
		             info.getElement().getString("ref.to") ;
		    
		if (tool_tips != null) {
			String ui_link_value = (String)tool_tips.getProperty("-22089") ;
			
			if (ui_link_value != null) res = formatToolTip(info, ui_link_value, false) ;
		}
		
		function.exitFunction(res) ;
		return res ;
	}
	
	public String forNode(ITvDisplayableElementInfo chief) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "forNode()") ;
		
		PropertySet ui_model = adapter_ != null? MetaDataFactory.getUIModel(adapter_) : new PropertySet() ;
		PropertySet tool_tips = (PropertySet)ui_model.getProperty("-22012") ;
		    
		String res = chief.getName() ;
		    
		if (tool_tips != null) {
			String ui_node_value = (String)tool_tips.getProperty("NODE") ;
			
			if (ui_node_value != null) res = formatToolTip(chief, ui_node_value) ;
		}
		
		function.exitFunction(res) ;
		return res ;
	}
	
// private stuff
	private final TopologyAdapter adapter_ ;

	/**
	 * Fills inserts from the element's resource values.
	 */
	private String formatToolTip(ITvDisplayableElementInfo info, String toolTipKey) {
		return formatToolTip(info, toolTipKey, true) ;
	}
	
	private String formatToolTip(ITvDisplayableElementInfo info, String toolTipKey, boolean use_res) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "formatToolTip(ITvDisplayableElementInfo,String)") ;

		String temp = null ;
    
		// The special key "-22013" takes its template from TableViewPlugin rather than from a
		// resource bundle.
		if (toolTipKey.equals("-22013")) temp = new TableViewPlugin().buildToolTip(adapter_, info) ;
		else temp = BundleManager.getString(toolTipKey) ;

		// If the template lookup yields null, the key itself is returned as the tooltip text.
		String returnValue = toolTipKey ;

		if (temp != null) {
			// Keys added below replace any TvInserts entry with the same name, because later puts
			// overwrite earlier ones.
			Map inserts = TvInserts.makeToolTip(info, timeStampFormatter) ;
			if (!use_res) {
		        // The element must be an RuDataMap, or this cast throws ClassCastException; a
		        // missing "-22048" model leaves only the TvInserts values.
		        PBasedModel model = (PBasedModel)((RuDataMap)info.getElement()).getObject("-22048") ;
		        		        
		        if (model != null) {
	    		    for (Enumeration e = model.propertyNames(); e.hasMoreElements();) {
	                    Object o = e.nextElement() ;
	                    inserts.put(o, model.getProperty((String)o)) ;
	    		    }			
		        }    
			} else {
			    TvRes resource = info.getRes() ;
			    // A null resource leaves only the TvInserts values.
			    if (resource != null) {
					Iterator it = resource.keySet().iterator() ;
					Object o ;
			    	while (it.hasNext()) {
			    		o = it.next() ;
			    		inserts.put(o, resource.getObject((String)o)) ;
			    	}
			    }    
			}
			TopologyFormatter tp = new TopologyFormatter(temp) ;
			returnValue = tp.format(inserts);
		}
    
		function.exitFunction(returnValue) ;
		return returnValue ;
	}
	
	/**
	 * One static formatter shared by all instances and passed to TvInserts for time-stamp inserts.
	 */
	static private final SimpleDateFormat timeStampFormatter = FW_Utility.getDateFormatter(1) ;
}
