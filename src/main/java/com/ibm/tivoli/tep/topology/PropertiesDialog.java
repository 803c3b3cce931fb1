/*
 * Adjusts the topology properties dialog from the "-22034" section of the adapter's registered UI
 * model. getPropertiesData flips options in the PropertiesData it is given and adds extra sheet
 * classes by name. editStyleProperties builds style topic and tab panels by reflection and
 * attaches them to the topic list. When no UI model or no "-22034" section exists, both methods
 * leave their arguments unchanged.
 */
package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.pres.dialogs.TopologyPropertiesPanel;

import com.objectspace.jgl.Array;

public class PropertiesDialog {
	public static final String copyright = FW_Globals.IBMCopyright ;
	
	static private final candle.kjr.trace.Unit unit = 
	    new candle.kjr.trace.Unit(PropertiesDialog.class, "1.10") ;
	    
	public PropertiesDialog(TopologyAdapter adapter) {
		candle.kjr.trace.Function function = 
		    unit.entry(candle.kjr.trace.entryOf.Public, "Toolbar(PropertySet,TopologyAdapter)") ;
		
		adapter_ = adapter ;
		
		function.exit() ;
	}
	
	/**
	 * Mutates and returns the same PropertiesData. If "-22035" is false, only index 0 is flipped
	 * and the per-option flags are skipped; otherwise each flag that is false flips its own index.
	 * The extra sheets under "-22047" are added in both cases.
	 */
	public TopologyBasedProduct.PropertiesData getPropertiesData(TopologyBasedProduct.PropertiesData pd) {
		candle.kjr.trace.Function function =
			unit.entry(candle.kjr.trace.entryOf.Public, "getPropertiesData(PropertiesData)") ;
		
		PropertySet ui_model = MetaDataFactory.getUIModel(adapter_) ;
		
		if (ui_model != null) {
			PropertySet dialog_model = (PropertySet)ui_model.getProperty("-22034") ;
			
			if (dialog_model != null) {
			    if (! ((Boolean)dialog_model.getProperty("-22035",
			                                              Boolean.TRUE)).booleanValue()) pd.flip(0) ;
			    else {
				    // The remaining flags default to TRUE, so an absent property leaves its index
				    // alone; only an explicit false flips it.
				    if (! ((Boolean)dialog_model.getProperty("-22036",
				                                              Boolean.TRUE)).booleanValue()) pd.flip(7) ;
				 									
				    if (! ((Boolean)dialog_model.getProperty("-22038",
				                                              Boolean.TRUE)).booleanValue()) pd.flip(2) ;
				
					if (! ((Boolean)dialog_model.getProperty("-22041",
					                                          Boolean.TRUE)).booleanValue()) pd.flip(3) ;
				
					if (! ((Boolean)dialog_model.getProperty("-22039",
					                                          Boolean.TRUE)).booleanValue()) pd.flip(4) ;
				
					// This flag defaults to FALSE, so index 5 is flipped unless the model
					// explicitly sets "-22041a" to true.
					if (! ((Boolean)dialog_model.getProperty("-22041a",
					                                          Boolean.FALSE)).booleanValue()) pd.flip(5) ;
				                                          
					if (! ((Boolean)dialog_model.getProperty("-22040",
					                                          Boolean.TRUE)).booleanValue()) pd.flip(6) ;
					                                          
					// This test is not negated: index 50 is flipped when "-22090" is absent or
					// true, and kept only when it is explicitly false.
					if (((Boolean)dialog_model.getProperty("-22090", Boolean.TRUE)).booleanValue()) pd.flip(50) ;
				}
			    
			    // -- additional tabs -- //
               Array tabsArray = (Array)dialog_model.getProperty("-22047", new Array()) ;
               String tmpClassName ;
               for (int i = 0; i < tabsArray.size(); i++) {
               	tmpClassName = (String)tabsArray.at(i) ;
               	// A class that cannot be found is traced and skipped, so the remaining sheets are
               	// still added.
               	try {
               		pd.addSheet(Class.forName(tmpClassName)) ;
               	} catch (ClassNotFoundException cnfe) {
                       function.print("Failed to locate class for properties tab.") ;
                       function.print(cnfe, true) ;
               	}
               }
			}
		}
		
		function.exitFunction(pd) ;
		return pd ;
	}
	
	/**
	 * Style panels are configured only when the registered UI model has a "-22034" section.
	 */
	public void editStyleProperties(TopologyPropertiesPanel.StyleContext sc,
	                                TopologyPropertiesPanel.TopicList tl) {
		candle.kjr.trace.Function function =
			unit.entry(candle.kjr.trace.entryOf.Public,
			           "editStyleProperties(TopologyPropertiesPanel.StyleContext,TopologyPropertiesPanel.TopicList)") ;
		
		PropertySet ui_model = MetaDataFactory.getUIModel(adapter_) ;
		// Nothing is edited if no UI model is registered for the adapter.
		PropertySet edit_style_props = (ui_model != null) ? (PropertySet)ui_model.getProperty("-22034") : null ;

		if (edit_style_props != null) {
			// Topics are created before tabs because createStyleTabs attaches each tab to a topic
			// it looks up in the same list.
			createStyleTopics(sc, tl, edit_style_props) ;
			createStyleTabs(sc, tl, edit_style_props) ;
		}      
		function.exit() ;
	}
	
	/**
	 * Each "-22042" entry describes one panel. Only objects that are TopologyPropertiesPanel.Topic
	 * instances are added, so failed creations and panels of other types are dropped without a
	 * trace line.
	 */
	private void createStyleTopics(TopologyPropertiesPanel.StyleContext sc,
	                               TopologyPropertiesPanel.TopicList tl,
	                               PropertySet ps) {
		candle.kjr.trace.Function function =
			unit.entry(candle.kjr.trace.entryOf.Private,
			           "createStyleTopics(TopologyPropertiesPanel.StyleContext,TopologyPropertiesPanel.TopicList,PropertySet)") ;
	    
	    Array tmpStyleTopics = (Array)ps.getProperty("-22042") ;

	    if (tmpStyleTopics != null) {
			int a_size = tmpStyleTopics.size() ;
			for (int i = 0 ; i < a_size; i++) {
				Object o = createStylePanel(sc, (PropertySet)tmpStyleTopics.at(i)) ;
	
				if (o != null && o instanceof TopologyPropertiesPanel.Topic) {
					tl.add(o) ;
				}
			}
	    } 
		function.exit() ;
	}
	
	/**
	 * Each "-22043" entry names its parent topic under "-22046". A tab is added only if that topic
	 * is found in the list and the created object is a TopologyPropertiesPanel.Tab; a missing
	 * topic is traced with the entry's "-1020" ID.
	 */
	private void createStyleTabs(TopologyPropertiesPanel.StyleContext sc,
	                             TopologyPropertiesPanel.TopicList tl,
	                             PropertySet ps) {
		candle.kjr.trace.Function function =
			unit.entry(candle.kjr.trace.entryOf.Public,
			           "createStyleTabs(TopologyPropertiesPanel.StyleContext,TopologyPropertiesPanel.TopicList,PropertySet)") ;
		
		Array tmpStyleTabs = (Array)ps.getProperty("-22043") ;
	    
	    if (tmpStyleTabs != null) {
	    	int a_size = tmpStyleTabs.size() ;
			for (int i = 0 ; i < a_size; i++) {
				PropertySet style_tab = (PropertySet)tmpStyleTabs.at(i) ;
				
			    TopologyPropertiesPanel.Topic topic = tl.findTopic((String)style_tab.getProperty("-22046")) ;
			    
			    if (topic != null) {
			    	Object o = createStylePanel(sc, style_tab) ;
	
					if (o != null && o instanceof TopologyPropertiesPanel.Tab) {
					    topic.addTab((TopologyPropertiesPanel.Tab)o) ;
					}			    
			    } else {
			    	String id = (String)style_tab.getProperty("-1020") ;
			    	function.print("Missing required topicId for properties style tab. ID = " + id) ;
			    }
			}
	    }
	    
		function.exit() ;
	}
	
	/**
	 * Instantiates the class named by "-22044" through its public constructor taking
	 * (StyleContext, String, int), passing the "-1020" ID and the "-22045" order. Returns null
	 * when the class name is absent or any reflective step throws; both cases are traced.
	 */
	private Object createStylePanel(TopologyPropertiesPanel.StyleContext sc,
	                                PropertySet ps) {
		candle.kjr.trace.Function function =
			unit.entry(candle.kjr.trace.entryOf.Private,
				"createStyleTopic(TopologyPropertiesPanel.StyleContext,PropertySet)") ;
				
		Object o = null ;
	
		String classname = (String)ps.getProperty("-22044") ;
		String id = (String)ps.getProperty("-1020") ;
		// Read before the class name is checked, so an entry without "-22045" throws
		// NullPointerException instead of being traced and skipped.
		int order =  ((Integer)ps.getProperty("-22045")).intValue() ;
	
		if (classname != null) {
		    try {
				o = Class.forName(classname)
				         .getConstructor(
				        	new Class[]{
				        		TopologyPropertiesPanel.StyleContext.class,
				        		java.lang.String.class,
				        		int.class     					
				        	})
				        	.newInstance(
				        		new Object[]{
				        			sc,
				        			id,
				        			new Integer(order)
				        		}
				        	) ;					 
			} catch (Exception e) {
	            function.print("Failed to create class for properties style panel. ID = " + id) ;
	            function.print(e, true) ;
			}
	    } else function.print("Missing classname for properties style panel. ID = " + id) ;
		
		function.exitFunction(o) ;
		return o ;
	}
	
// private stuff
	private final TopologyAdapter adapter_ ;
}
