/*
 * Builds the viewer metadata for a topology view (status list, viewer properties, application
 * properties) from a UI model property set. It also keeps two process-wide registries: UI models
 * keyed by the adapter state's "-5606" value, and view graphs keyed by the adapter's unique ID.
 * PropertiesDialog, Toolbar and Tooltip read their settings through getUIModel, so putUIModel must
 * run for an adapter before they can find anything; a missing entry comes back as null.
 * listOfMetaData and productViewerProperties build their result on first use and reuse it for that
 * instance. endOfLife drops only the view graph, and UI model entries stay in their map.
 */
package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.reuse.RuCnpDataFactory;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.BundleManager;

import com.ibm.ps.reuse.data.RuCodePlugin;
import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.text.RuEncode;
import com.ibm.ps.tv.api.ITvAdornmentRegionalLayout;
import com.ibm.ps.tv.api.TvAppProperties;
import com.ibm.ps.tv.api.TvClassifiedResTypeList;
import com.ibm.ps.tv.api.TvListOfMetaData;
import com.ibm.ps.tv.api.TvResTypeList;
import com.ibm.ps.tv.api.TvStatus;
import com.ibm.ps.tv.api.TvStatusList;
import com.ibm.ps.tv.api.TvViewerProperties;
import com.objectspace.jgl.Array;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class MetaDataFactory implements KfwIds {
	public static final String copyright = FW_Globals.IBMCopyright ;
	
	static private final candle.kjr.trace.Unit unit = 
	    new candle.kjr.trace.Unit(MetaDataFactory.class, "1.16") ;
	
	/**
	 * Background colour used when a status entry has no "-22008" value.
	 */
	static private Integer BLACK_VAL = new Integer(Color.BLACK.getRGB()) ;
	
	/**
	 * Shared by every instance and adapter; entries stay until the same key is put again.
	 */
	static private Map ui_models = Collections.synchronizedMap(new HashMap()) ;
	
	/**
	 * Keyed by TopologyAdapter.getUniqueID(); endOfLife is the only method that removes entries.
	 */
	static private Map view_models = Collections.synchronizedMap(new HashMap()) ;
	
	/**
	 * Fetched from RuCnpDataFactory on the first call and cached in LOM_, so later calls on this
	 * instance return the same object.
	 */
	public final TvListOfMetaData listOfMetaData() {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "listOfMetaData()") ;
		if (LOM_ == null)
		    LOM_ = RuCnpDataFactory.listOfMetaData() ;
		
		return (TvListOfMetaData)function.exitFunction(LOM_) ;
	}
	
	/**
	 * Builds one TvStatus per PropertySet in the model's "-22001" array and keeps the array's
	 * order. Hidden severities are also recorded in the adapter cache. When the model has no
	 * "-22001" array, the default list from RuCnpDataFactory is returned instead.
	 */
	public TvStatusList createStatusList(PropertySet ui_model_data,
	                                     TopologyAdapter adapter) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "createStatusList(PropertySet, TopologyAdapter)") ;

		PropertySet adapterCache = adapter.getAdapterCache() ;
		RuMetaData metadata = listOfMetaData().getStatus() ;
		
		Array tmpStatusList = (Array)ui_model_data.getProperty("-22001") ;
		
		TvStatusList sl = new TvStatusList() ;
		if (tmpStatusList != null) {
		    TvStatus tmpTvStatus ;
			for (int i = 0; i < tmpStatusList.size(); i++) {
			    PropertySet s = (PropertySet)tmpStatusList.at(i) ;
			    
			    // "-22003" and "-22007" must be present: a missing value is unboxed from null and
			    // throws NullPointerException, while "-22008" falls back to black.
			    long severity   = ((Long)s.getProperty("-22003")).longValue() ;
				int  col_fg_val = ((Integer)s.getProperty("-22007")).intValue() ;
				int  col_bg_val = ((Integer)s.getProperty("-22008", BLACK_VAL)).intValue() ;
				String st_name  = (String)s.getProperty("-22002") ;
				String st_desc  = (String)s.getProperty("-22006") ;
				
				tmpTvStatus = new TvStatus(metadata,
				                           severity,
				                           new RuColor(col_fg_val),
				                           new RuColor(col_bg_val),
				                           st_name,
				                           st_desc) ;
				
				String image1 = (String)s.getProperty("-22004") ;
				String image2 = (String)s.getProperty("-22005") ;
				
				// status images
				Image i1 = BundleManager.getImage(image1) ;
				Image i2 = BundleManager.getImage(image2) ;
				// An image is cached only when BundleManager resolves its name to an Image;
				// otherwise that slot is left unset.
				if (i1 != null)	tmpTvStatus.setCachedImage1(new ImageIcon(i1)) ;
				if (i2 != null) tmpTvStatus.setCachedImage2(new ImageIcon(i2)) ;
				
				// Statuses are shown unless the entry sets "-22009" to false.
				tmpTvStatus.getStatusAttributes().setShow((Boolean)s.getProperty("-22009", Boolean.TRUE)) ;
								
				// Without an explicit "-22045" sort key, the sort string is the severity encoded
				// by RuEncode.asString.
				tmpTvStatus.setSort((String)s.getProperty("-22045",
				                                          RuEncode.asString(severity))) ;
				
				// A status flagged "-22011" has its severity appended to the adapter cache list
				// under the same key. Nothing checks for an existing value, so building the list
				// twice records each hidden severity twice.
				if (((Boolean)s.getProperty("-22011", Boolean.FALSE)).booleanValue()) {
					ArrayList hidden = (ArrayList)
						adapterCache.getProperty("-22011") ;

					if (hidden == null) hidden = new ArrayList() ;
					
					hidden.add(new Long(severity)) ;

					// The put is needed when the list was just created, because a new ArrayList is
					// not yet in the cache.
					adapterCache.putProperty("-22011",
                                             hidden) ;					
				}
				
				// add to list
				sl.add(tmpTvStatus) ; 
			}
		} else sl = RuCnpDataFactory.getStatusList(metadata) ;
		
		return (TvStatusList)function.exitFunction(sl) ;
	}
	
	/**
	 * Returns the list created with this instance; nothing in this class adds entries to it.
	 */
	public final TvResTypeList getResTypeList() {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "getResTypeList()") ;
		return (TvResTypeList)function.exitFunction(resTypeList_) ;
	}
	
	/**
	 * Wraps the metadata's viewer properties on the first call and caches the wrapper in pVP_.
	 */
	public final TvViewerProperties productViewerProperties() {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "productViewerProperties()") ;
		if (pVP_ == null)
		    pVP_ = new TvViewerProperties(listOfMetaData().getViewerProperties()) ;
		return (TvViewerProperties)function.exitFunction(pVP_) ;
	}
	
	/**
	 * The adapter must already have a UI model registered, because getUIModel returns null
	 * otherwise and the next line dereferences it. Each call appends a link adornment to the
	 * model's "-22015"/"NODE" array, creating both containers if absent. It then returns new
	 * application properties whose topology plugin is bound to this adapter's unique ID.
	 */
	public TvAppProperties productAppProperties(TopologyAdapter adapter) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "productAppProperties(TopologyAdapter)");
		
		PropertySet ui_model = MetaDataFactory.getUIModel(adapter) ;
		PropertySet adornment_info = (PropertySet)ui_model.getProperty("-22015") ;
		
		if (adornment_info == null) {
			adornment_info = new PropertySet() ;
			ui_model.putProperty("-22015", adornment_info) ;
		}
		
		Array node_adornment_info = (Array)adornment_info.getProperty("NODE") ;
		if (node_adornment_info == null) {
			node_adornment_info = new Array() ;
			adornment_info.putProperty("NODE", node_adornment_info) ;
		}
		
		// Not guarded against repeats, so a second call for the same model adds a second identical
		// adornment.
		node_adornment_info.add(createNodeLinkAdornment()) ;
		
		
		TvAppProperties appProperties = new TvAppProperties(listOfMetaData().getAppProperties()) ;
		appProperties.setPlugin("plugin.topology", 
		                        new RuCodePlugin(GraphicViewPlugin.class.getName(),
		                                         adapter.getUniqueID())) ;
		appProperties.setPlugin("plugin.table",
		                        new RuCodePlugin(TableViewPlugin.class.getName(),
		                                         "")) ;
		
		return (TvAppProperties)function.exitFunction(appProperties) ;
	}
	
	/**
	 * Builds one adornment with a single rule, resource key "KFWd042", that applies when property
	 * "-22087" equals Boolean TRUE. The adornment is placed in the SW region with "-3005" set to
	 * 10.
	 */
	private PropertySet createNodeLinkAdornment() {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Private, "createNodeLinkAdornment()") ;

		Array condition_list = new Array() ;
		
		PropertySet condition = new PropertySet() ;
		condition.putProperty("-22021", "-22087") ;
		condition.putProperty("-22022", "=") ;
		condition.putProperty("-22023", "Boolean") ;
		condition.putProperty("-22024", Boolean.TRUE) ;
		
		condition_list.add(condition) ;

		PropertySet rule = new PropertySet() ;
		rule.putProperty("-3000", "KFWd042") ;
		rule.putProperty("-22020", condition_list) ;

		Array rule_list = new Array() ;
		rule_list.add(rule) ;

		PropertySet adornment_description = new PropertySet() ;
		adornment_description.putProperty("-1020", "LINK_ADORNMENT") ;
		adornment_description.putProperty("-3005", new Integer(10)) ;
		adornment_description.putProperty("-22017", ITvAdornmentRegionalLayout.SW) ;
		adornment_description.putProperty("-22018", rule_list) ;
		
		return (PropertySet)function.exitFunction(adornment_description) ;
	}
	
	/**
	 * The key comes from the adapter state's "-5606" value, not the unique ID, so adapters whose
	 * states share that value share one UI model, and a later put replaces the earlier one.
	 */
	static public void putUIModel(TopologyAdapter adapter, PropertySet ui_model) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "putUIModel(TopologyAdapter, PropertySet)") ;
		String key = (String)adapter.getState().getProperty("-5606") ;
		ui_models.put(key, ui_model) ;
		function.exit() ;
	}
	
	static public PropertySet getUIModel(TopologyAdapter adapter) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "getUIModel(TopologyAdapter)") ;
		String key = (String)adapter.getState().getProperty("-5606") ;
		// Returns null when no model has been put under this adapter's key.
		return (PropertySet)function.exitFunction(ui_models.containsKey(key)? (PropertySet)ui_models.get(key) : null) ;
	}
	
	/**
	 * Returns null when no graph has been stored for the adapter's unique ID.
	 */
	static public PBasedGraph getViewModel(TopologyAdapter adapter) {
		return (PBasedGraph)unit.entry(candle.kjr.trace.entryOf.Public, "getViewModel(TopologyAdapter)")
		         .exitFunction(view_models.containsKey(adapter.getUniqueID())? (PBasedGraph)view_models.get(adapter.getUniqueID()) : null) ;
	}
	
	static public void putViewModel(TopologyAdapter adapter, PBasedGraph data) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "putViewModel(TopologyAdapter, PBasedGraph)") ;
		view_models.put(adapter.getUniqueID(), data) ;
		function.exit() ;
	}
	
	/**
	 * Removes only the view graph; the UI model under the "-5606" key stays registered.
	 */
	static public void endOfLife(TopologyAdapter adapter) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "endOfLife(TopologyAdapter)") ;
		
		view_models.remove(adapter.getUniqueID()) ;
		
		function.exit() ;
	}
	
	// private stuff
	private TvListOfMetaData LOM_ ;
	private TvClassifiedResTypeList resTypeList_ = new TvClassifiedResTypeList() ;
	private TvViewerProperties pVP_ ;
}
