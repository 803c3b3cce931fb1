/*
 * Keeps a per-adapter list of Cachable items in the adapter's property-set cache under CACHE_KEY,
 * and has each item save or restore one piece of topology view state: selection, quick find text,
 * filter buttons, navigation or view context. Each item is itself a PropertySet, so what it saves
 * lives in its own properties and stays with the list in the adapter cache. saveToCache visits
 * every item in list order. restoreFromCache visits only items whose restoreAfter flag equals the
 * boolean passed in, so a full restore takes one call with false and one with true. Entries that
 * are not Cachable are skipped in both directions.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.toolbar.FilterButtonGroup;
import candle.fw.pres.adapters.topo.toolbar.QuickFind;
import candle.fw.pres.adapters.topo.toolbar.ToolBarUtil;
import candle.fw.pres.adapters.topo.tv.TvTagList;

import com.ibm.ps.tv.api.ATvMetaDataInstanceList;
import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.TvAnySelectVCL;
import com.ibm.ps.tv.api.cmd.TvAnySelectionQuery;
import com.ibm.ps.tv.api.cmd.TvAnySetVCL;
import com.ibm.ps.tv.api.cmd.TvCmdSequence;
import com.ibm.ps.tv.api.cmd.TvCmdUtil;

import java.util.ArrayList;
import java.util.Iterator;

//
// Caches topology view state in the adapter cache
//
public class TopologyCache extends ArrayList
{
	private static final String COPYRIGHT = FW_Globals.IBMCopyright;

	public static final void saveToCache(TopologyAdapter adapter)
	{
		// Does nothing when the adapter has no cache yet; only getCache creates one, so items have
		// to be added through it before anything is saved.
		if (hasCache(adapter))
		{
			Iterator it = getCache(adapter).iterator();
			while (it.hasNext())
			{
				Object next = it.next();
				if (next instanceof TopologyCache.Cachable)
				{
					TopologyCache.Cachable item = (TopologyCache.Cachable)next;
					item.saveToCache(adapter);
				}
			}
		}
	} // saveToCache

	public static final void restoreFromCache(TopologyAdapter adapter, boolean restoreAfter)
	{
		if (hasCache(adapter))
		{
			Iterator it = getCache(adapter).iterator();
			while (it.hasNext())
			{
				Object next = it.next();
				if (next instanceof TopologyCache.Cachable)
				{
					TopologyCache.Cachable item = (TopologyCache.Cachable)next;
					// Example: ViewContext is built with false, so a call with restoreAfter=false
					// restores only it, while a call with true restores the other item types,
					// which keep the default true.
					if (item.restoreAfter() == restoreAfter)
					{
						item.restoreFromCache(adapter);
					}
				}
			}
		}
	} // restoreFromCache

	public static final TopologyCache getCache(
		TopologyAdapter adapter)
	{
		TopologyCache result;

		PropertySet adapCache = adapter.getAdapterCache();
		// The first call creates an empty cache and stores it in the adapter cache, so every later
		// call returns that same list.
		if (adapCache.containsProperty(CACHE_KEY))
		{
			result = (TopologyCache)adapCache.getProperty(CACHE_KEY);
		}
		else
		{
			result = new TopologyCache();
			adapCache.putProperty(CACHE_KEY, result);
		}

		return result;
	} // getCache

	public static final boolean hasCache(
		TopologyAdapter adapter)
	{
		// Read-only check that never creates the cache; it answers false when the adapter has no
		// property-set cache at all.
		PropertySet adapCache = adapter.getAdapterCache();

		return adapCache == null ?
			false : adapCache.containsProperty(CACHE_KEY);
	} // hasCache

	/**
	 * Base for cache entries: the restore phase is kept as a Boolean property rather than a field,
	 * and subclasses keep their saved data in the same property set, with KEY_DATA as the shared
	 * slot.
	 */
	public static abstract class Cachable extends PropertySet
	{
		protected static final String KEY_DATA = "myData";
		protected static final String KEY_RESTORE = "whenToRestore";

		protected Cachable()
		{
			// By default an item is restored in the pass called with true.
			this(true);
		}

		protected Cachable(boolean restoreAfter)
		{
			putProperty(KEY_RESTORE,
				restoreAfter ? Boolean.TRUE : Boolean.FALSE);
		} // ctor

		public final boolean restoreAfter()
		{
			// Both constructors store a Boolean under KEY_RESTORE, so the cast and unboxing hold
			// as long as no subclass overwrites that key.
			return ((Boolean)getProperty(KEY_RESTORE)).booleanValue();
		} // restoreAfter

		public abstract void saveToCache(TopologyAdapter adapter);
		public abstract void restoreFromCache(TopologyAdapter adapter);
	} // Cachable

	/**
	 * Remembers the viewer's selection as tag lists, one per element kind, and reapplies it once
	 * against whatever model data the viewer holds at restore time.
	 */
	public static class Selection extends Cachable
	{
		private static final String COPYRIGHT = FW_Globals.IBMCopyright;

		private static final String KEY_CONNS = "conns";
		private static final String KEY_LINKS = "links";
		private static final String KEY_NODES = "nodes";

		public Selection()
		{
		} // ctor

		public void saveToCache(TopologyAdapter adapter)
		{
			ITvViewer viewer = adapter.getViewer();
			// Gets the current selection by running a selection query command, then saves
			// connection links, links and nodes each under its own key.
			TvViewerContentList vcl = TvCmdUtil.getVCL(
				viewer.executeCmd(new TvAnySelectionQuery()));

			saveSelection(vcl.getConnectionLinkList(), KEY_CONNS);
			saveSelection(vcl.getLinkForResList() ,    KEY_LINKS);
			saveSelection(vcl.getNodeForResList() ,    KEY_NODES);
		} // saveToCache

		private final void saveSelection(
			ATvMetaDataInstanceList sl, String key)
		{
			// Removing first means a null or empty list clears the selection saved earlier for
			// that key instead of leaving it stale; only a non-empty tag list is stored.
			removeProperty(key);
			if (sl != null)
			{
				TvTagList tl = new TvTagList();
				tl.collapseTo(sl); // filter to tags

				if (tl.size() > 0)
					putProperty(key, tl);
			}
		} // saveSelection

		public void restoreFromCache(TopologyAdapter adapter)
		{
			// Matches are collected in a fresh content list, and stored tags are expanded against
			// the model's current lists, so only elements still present get selected.
			TvViewerContentList vcl = new TvViewerContentList();
			TvViewerContentList src = adapter.getViewer().getModel().getModelData();

			restoreSelection(vcl, src.getConnectionLinkList(), KEY_CONNS);
			restoreSelection(vcl, src.getLinkForResList() ,    KEY_LINKS);
			restoreSelection(vcl, src.getNodeForResList() ,    KEY_NODES);

			// When nothing matched, no command is sent and the viewer's selection is left as it
			// is.
			if (vcl.totalSelectedCount(false) > 0)
			{
				TvCmdSequence cmd = new TvCmdSequence(ATvCmd.SM_ANY_VIEWER);
				// One sequence first sets the content list on the viewer and then selects it.
				cmd.add(new TvAnySetVCL(vcl)).add(new TvAnySelectVCL());
				adapter.getViewer().executeCmd(cmd);
			}

			// Clears all three saved lists after every restore attempt, so a saved selection is
			// applied at most once.
			saveSelection(null, KEY_CONNS);
			saveSelection(null, KEY_LINKS);
			saveSelection(null, KEY_NODES);
		} // restoreFromCache

		private final void restoreSelection(TvViewerContentList dest,
			ATvMetaDataInstanceList newSelList, String key)
		{
			// Skips a kind when nothing was saved for it or the model has no elements of that
			// kind; the cast holds because saveSelection stores only TvTagList values.
			if (containsProperty(key) && newSelList != null &&
				newSelList.size() > 0)
			{
				TvTagList tl = (TvTagList)getProperty(key);
				tl.expandFrom(newSelList, dest);
			}
		} // restoreSelection
	} // Selection

	/**
	 * Saves quick find text only when autoSave is set, but always records the tag of the active
	 * quick find implementation.
	 */
	public static class Find extends Cachable
	{
		private static final String COPYRIGHT = FW_Globals.IBMCopyright;

		private static final String KEY_QFI = "qfi";
		
		private final boolean autoSave_;

		public Find(boolean autoSave)
		{
			autoSave_ = autoSave;	
		} // ctor

		public void saveToCache(TopologyAdapter adapter)
		{
			String fieldValue = null;
			if (autoSave_)
			{
				QuickFind qf = getQuickFind(adapter);
				if (qf != null)
					fieldValue = qf.getText();
			}

			// With autoSave off, or with no QuickFind in the toolbar, the old text is removed so
			// nothing stale is restored.
			if (fieldValue == null)
				removeProperty(KEY_DATA);
			else
				putProperty(KEY_DATA, fieldValue);

			// Remember the quick find implementation
			putProperty(KEY_QFI,
				adapter.getTopologyUIContext().getQuickFindImplementation().
				getTag());
		} // saveToCache

		public void restoreFromCache(TopologyAdapter adapter)
		{
			QuickFind qf = getQuickFind(adapter);
			if (qf != null)
			{
				// Missing text is passed as an empty string; the implementation tag is null if
				// saveToCache has not run yet.
				qf.restoredFromCache(
					(String)getProperty(KEY_DATA, ""),
					(String)getProperty(KEY_QFI));
			}
			// Only the text is dropped after a restore; the implementation tag stays until the
			// next save.
			removeProperty(KEY_DATA);
		} // restoreFromCache

		private final QuickFind getQuickFind(TopologyAdapter adapter)
		{
			// Looks the component up by name among the adapter's toolbar components.
			return (QuickFind)ToolBarUtil.findToolbarComponentByName(adapter, QuickFind.NAME);
		} // getQuickFind
	} // Find

	public static class FilterButtons extends Cachable
	{
		private static final String COPYRIGHT = FW_Globals.IBMCopyright;

		private final boolean autoSave_;

		public FilterButtons(boolean autoSave)
		{
			autoSave_ = autoSave;
		} // ctor

		public void saveToCache(TopologyAdapter adapter)
		{
			String fieldValue = null;
			if (autoSave_)
			{
				FilterButtonGroup fbg = getFilterButtonGroup(adapter);
				if (fbg != null)
					fieldValue = fbg.saveFilterState();
			}

			if (fieldValue == null)
				removeProperty(KEY_DATA);
			else
				putProperty(KEY_DATA, fieldValue);
		} // saveToCache

		public void restoreFromCache(TopologyAdapter adapter)
		{
			FilterButtonGroup fbg = getFilterButtonGroup(adapter);
			if (fbg != null)
			{
				// With autoSave the saved filter state is reapplied, or an empty string when none
				// was saved; without it every restore resets all filters.
				if (autoSave_)
					fbg.applyFilterState((String)getProperty(KEY_DATA, ""));
				else
					fbg.resetAllFilters();
			} // FilterButtonGroup
		} // restoreFromCache

		private final FilterButtonGroup getFilterButtonGroup(TopologyAdapter adapter)
		{
			FilterButtonGroup fbg = null;

			TopologyUIContext uic = adapter.getTopologyUIContext();
			// Returns null when the UI context has no filter button group, and both save and
			// restore then do nothing.
			if (uic.hasFilterButtonGroup())
				fbg = uic.getFilterButtonGroup(adapter);

			return fbg;
		} // getFilterButtonGroup
	} // FilterButtons

	/**
	 * Passes both directions to the toolbar Navigation component, handing it this item as the
	 * property set to write to or read from; the fully qualified name is needed because this
	 * nested class has the same simple name.
	 */
	public static class Navigation extends Cachable
	{
		private static final String COPYRIGHT = FW_Globals.IBMCopyright;

		public Navigation()
		{
		} // ctor

		public void saveToCache(TopologyAdapter adapter)
		{
			candle.fw.pres.adapters.topo.toolbar.Navigation nav = getNavigation(adapter);
			if (nav != null)
				nav.saveToCache(this);
		} // saveToCache

		public void restoreFromCache(TopologyAdapter adapter)
		{
			candle.fw.pres.adapters.topo.toolbar.Navigation nav = getNavigation(adapter);
			if (nav != null)
				nav.restoreFromCache(this);
		} // restoreFromCache

		private final candle.fw.pres.adapters.topo.toolbar.Navigation getNavigation(TopologyAdapter adapter)
		{
			TopologyUIContext uic = adapter.getTopologyUIContext();
			return uic.hasNavigation() ? uic.getNavigation(adapter) : null;
		} // getNavigation
	} // Navigation

	public static class ViewContext extends Cachable
	{
		private static final String COPYRIGHT = FW_Globals.IBMCopyright;

		public ViewContext()
		{
			// Don't restore after.
			super(false);
		} // ctor

		public void saveToCache(TopologyAdapter adapter)
		{
			TopologyViewContext tvc = adapter.getTopologyViewContext();
			// When the adapter has no view context, the one saved earlier is kept rather than
			// cleared.
			if (tvc != null)
				putProperty(KEY_DATA, tvc);
		} // saveToCache

		public void restoreFromCache(TopologyAdapter adapter)
		{
			// The saved context is not removed, so each restore puts the same object back until a
			// later save replaces it.
			TopologyViewContext tvc =
				(TopologyViewContext)getProperty(KEY_DATA);

			if (tvc != null)
				adapter.putTopologyViewContext(tvc);
		} // restoreFromCache
	} // ViewContext

	/**
	 * Fully qualified class name, used by getCache and hasCache as the property key in the adapter
	 * cache.
	 */
	public static final String CACHE_KEY = TopologyCache.class.getName();
} // TopologyCache
