/*
 * Keeps the toolbar helpers of a topology view (filter implementation, filter button group,
 * navigation and quick find) as properties of one set, each under its own UI_CONTEXT_KEY. Each
 * getter creates its helper on first use and caches it, and the has methods check presence without
 * creating anything. The filter and quick-find setters call objectHouseKeeping on the helper they
 * replace, and null removes the entry.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.toolbar.FilterButtonGroup;
import candle.fw.pres.adapters.topo.toolbar.FilterImplementation;
import candle.fw.pres.adapters.topo.toolbar.Navigation;
import candle.fw.pres.adapters.topo.toolbar.QuickFindBuiltin;
import candle.fw.pres.adapters.topo.toolbar.QuickFindImplementation;

/**
 * Topology-specific extension to the UI context.
 * In order to prevent collision, use this class' UI_CONTEXT_KEY
 * as the key.
 */
public class TopologyUIContext extends PropertySet {
	private static final String C = FW_Globals.IBMCopyright;

	/**
	 * The fully qualified class name serves as the key under which this context is stored.
	 */
	public static final String UI_CONTEXT_KEY = TopologyUIContext.class.getName();
	
	/**
	 * Gets <code>FilterImplementation</code> attached to this context,
	 * attaching a new one if there is none.
	 */
    public final FilterImplementation getFilterImplementation() {
    	// On first call the default goes through the setter, which finds no old value to clean up.
    	FilterImplementation result = (FilterImplementation)
    		getProperty(FilterImplementation.UI_CONTEXT_KEY);
    	if (result == null) {
    		result = new FilterImplementation();
    		setFilterImplementation(result);
    	}
    	return result;
    }
    public final TopologyUIContext setFilterImplementation(FilterImplementation implementation) {
        final FilterImplementation oldImpl = (FilterImplementation)getProperty(FilterImplementation.UI_CONTEXT_KEY);
        // Housekeeping runs on the stored implementation even when the same instance is passed in
        // again, and it is then stored back.
        if (oldImpl != null)
            oldImpl.objectHouseKeeping();
        if (implementation == null)
            removeProperty(FilterImplementation.UI_CONTEXT_KEY);
        else
        	putProperty(FilterImplementation.UI_CONTEXT_KEY, implementation);
        return this;
    }
    public final FilterButtonGroup getFilterButtonGroup(TopologyAdapter adapter) {
    	FilterButtonGroup result = (FilterButtonGroup)getProperty(FilterButtonGroup.UI_CONTEXT_KEY);
    	if (result == null) {
    		// The adapter is only used when the group is created; later calls return the cached
    		// group whatever adapter they pass.
    		result = new FilterButtonGroup(adapter);
    		putProperty(FilterButtonGroup.UI_CONTEXT_KEY, result);
    	}
    	return result;
    }
    public final boolean hasFilterButtonGroup() {
    	return containsProperty(FilterButtonGroup.UI_CONTEXT_KEY);
    }

    public final Navigation getNavigation(TopologyAdapter adapter) {
    	Navigation result = (Navigation)getProperty(Navigation.UI_CONTEXT_KEY);
    	if (result == null) {
    		// As with the button group, only the first caller's adapter is used.
    		result = new Navigation(adapter);
    		putProperty(Navigation.UI_CONTEXT_KEY, result);
    	}
    	return result;
    }
    public final boolean hasNavigation() {
    	return containsProperty(Navigation.UI_CONTEXT_KEY);
    }
    
    public final boolean hasQuickFindImplementation() {
    	return containsProperty(QuickFindImplementation.UI_CONTEXT_KEY);
    }
    public final QuickFindImplementation getQuickFindImplementation() {
    	QuickFindImplementation result = (QuickFindImplementation)
    		getProperty(QuickFindImplementation.UI_CONTEXT_KEY);
    	if (result == null) {
    		// The default quick find is the built-in Name variant.
    		result = new QuickFindBuiltin.Name();
    		setQuickFindImplementation(result);
    	}
    	return result;
    }
    public final TopologyUIContext setQuickFindImplementation(QuickFindImplementation implementation) {
        // Same replacement rules as setFilterImplementation: old one cleaned up, null removes.
        QuickFindImplementation impl = (QuickFindImplementation)getProperty(QuickFindImplementation.UI_CONTEXT_KEY);
        if (impl != null)
            impl.objectHouseKeeping();
        if (implementation == null)
            removeProperty(QuickFindImplementation.UI_CONTEXT_KEY);
        else
            putProperty(QuickFindImplementation.UI_CONTEXT_KEY, implementation);
        return this;
    }
}
