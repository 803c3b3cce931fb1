package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.AvailabilityEventObserver;
import candle.fw.model.EventObserver;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.StateEventObserver;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.STreeCellRenderer;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPopupMenu;

/**
 * The navigator of a window: its views (navigator trees of the server's TOPOLOGY requests, one tab
 * each) and the item selected in them. Selecting an item shows the item's workspace, the one its
 * workspace group ("-1021A" type of the item, from WORKSPACE requests) marks default ("-10101").
 */
public class Navigator implements ModelSelectListener, AdapterModelListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("Navigator", "candle.fw.pres", "1.1");

	private static final int DEFAULT_HISTORY_DEPTH = 10;
	/**
	 * Static, so all navigators share one cache of view definitions; entries are only added, never
	 * removed.
	 */
	private static final Hashtable viewDefs = new Hashtable();

	private final CNPAppContext appContext;
	private final Workspace workspace;
	private final TabbedAdapter layoutAdapter = new TabbedAdapter();
	private final ContextGroup contextGroup;
	private final PropertyContextPool propertyPool = new PropertyContextPool();
	private final Hashtable trees = new Hashtable();
	private final Array backHistory = new Array();
	private final Array forwardHistory = new Array();
	private Context currentContext;
	private PBasedModel selectedModel;
	private String selectedView; // the view the item was selected in
	private PBased currentWorkspaceDef;
	/**
	 * Set by switchNavigator and cleared when loaded selects the root, so the root is selected at
	 * most once per request.
	 */
	private boolean selectOnLoad;
	/**
	 * True while select moves the tree's selection, so modelSelected ignores the resulting event
	 * instead of loading the workspace again.
	 */
	private boolean selecting;
	private int historyCounter;

	/** The navigator of the window of the application context, showing its workspaces in the given one. */
	public Navigator(CNPAppContext context, Workspace ws) {
		appContext = context;
		workspace = ws;
		contextGroup = new ContextGroup(context);
		context.bindObject(layoutAdapter);
		layoutAdapter.setNavigator(true);
		layoutAdapter.setSplittable(false);
		layoutAdapter.setWorkspace(ws);
		layoutAdapter.registerComponentListeners();
	}

	//=========================== views ======================================

	/** The definition of the navigator view: one the user is assigned or, failing that, one the server knows. */
	public static PBased locateNavigatorViewDef(String viewId) {
		// A cached definition is used without a request; on a miss every view of the list is
		// cached, and an id not listed gives null.
		PBased def = (PBased) viewDefs.get(viewId);
		for (Enumeration e = def == null ? views().elements() : null; e != null && e.hasMoreElements();) {
			PBased view = (PBased) e.nextElement();
			viewDefs.put(view.getProperty("-1020"), view);
			if (viewId.equals(view.getProperty("-1020")))
				def = view;
		}
		return def;
	}

	/** The user's assigned views; the server's list of views when the user has none. */
	static Sequence views() {
		Sequence views = UserManager.getCurrentUser() == null ? null : UserManager.getCurrentUser().getAssignedViews();
		if (views == null || views.isEmpty()) {
			try {
				// Any failure, a result of another type included, gives an empty list rather than
				// an exception.
				PBasedRequest r = RequestFactory.makeRequest("TOPOLOGY", 0, "-1023", "");
				r.execute();
				views = (Sequence) r.getResult();
			} catch (Exception e) {
				views = new Array();
			}
		}
		return views;
	}

	public Adapter getLayoutAdapter() {
		return layoutAdapter;
	}

	public Context getCurrentContext() {
		return currentContext;
	}

	public boolean isContextAvailable(String viewId) {
		return contextGroup.contexts() != null && contextGroup.getContext(viewId) != null;
	}

	/**
	 * Shows the view, opening its tab and asking the server for its tree the first time; waiters on
	 * the navigator are notified when the tree is in. With selectRoot the root item is then selected.
	 */
	public Context switchNavigator(String viewId, boolean selectRoot) {
		Function f = unit.entry(entryOf.Public, "switchNavigator(String,boolean)");
		Context ctx = isContextAvailable(viewId) ? contextGroup.getContext(viewId) : null;
		selectOnLoad = selectRoot;
		if (ctx == null) {
			PBased view = locateNavigatorViewDef(viewId);
			if (view == null)
				return (Context) f.exitFunction(null);
			PBasedList defs = new PBasedList();
			PropertySet def = new PropertySet(), req = new PropertySet();
			// The tree comes from a TOPOLOGY request for this view, with the view's "-5003" as
			// "-2002", "STATEFUL" when the view has none.
			req.putProperty("-1021", PBasedRequest.class.getName());
			req.putProperty("-2001", "TOPOLOGY");
			req.putProperty("-2030", 0);
			req.putProperty("-2002", view.getProperty("-5003", "STATEFUL"));
			req.putProperty("-2003", viewId);
			def.putProperty("-1020", viewId);
			def.putProperty("-1021", "candle.fw.pres.SGraphContext");
			def.putProperty("-1021A", "kfw.Context");
			def.putProperty("-1022", view.getProperty("-1022", viewId));
			def.putProperty("-2000", req);
			defs.add(def);
			contextGroup.createContexts(defs);
			ctx = contextGroup.getContext(viewId);
			TreeAdapter tree = TreeAdapter.make();
			tree.setRenderer(new STreeCellRenderer(tree)); // items show their events' glyphs and flyover
			appContext.bindObject(tree);
			tree.putProperty("-1020", viewId);
			tree.putProperty("-1022", view.getProperty("-1022", viewId));
			tree.setNavigator(true);
			tree.setWorkspace(workspace);
			tree.registerComponentListeners();
			tree.addModelSelectListener(this);
			tree.addAdapterModelListener(this);
			ctx.addAdapter(tree);
			trees.put(viewId, tree);
			layoutAdapter.addAdapter(tree);
			// Must be set before restoreModel: loaded ignores a tree whose context is not current,
			// so the tree's arrival could otherwise be missed.
			currentContext = ctx;
			contextGroup.restoreModel(ctx, propertyPool, 0);
		} else {
			currentContext = ctx;
			// An open view gets no new model event, so loaded runs here to wake waiters and honour
			// selectRoot; it does nothing until the tree is in.
			loaded((Adapter) trees.get(viewId));
		}
		layoutAdapter.selectAdapter((Adapter) trees.get(viewId));
		return (Context) f.exitFunction(ctx);
	}

	/**
	 * The view's items take the state of the state events (situations opening and closing on them)
	 * and the availability of the availability events (agents stopped and started).
	 */
	private static void eventFeeds(Context ctx) {
		StateEventHandler state = new StateEventHandler();
		state.setContext(ctx);
		feed("STATEEVENT", new StateEventObserver(state));
		AvailabilityEventHandler availability = new AvailabilityEventHandler();
		availability.setContext(ctx);
		feed("AVAILABILITYEVENT", new AvailabilityEventObserver(availability));
	}

	/** The observer hears of the events of the type, each as it comes. */
	private static void feed(String type, EventObserver observer) {
		Function f = unit.entry(entryOf.Private, "feed(String,EventObserver)");
		try {
			observer.accumulateEvents(false); // each as it comes
			// A feed that cannot start is traced, not thrown, so the view opens without live
			// states.
			RequestFactory.makeRequest("EVENT", 0, type, "").execute(observer, 0);
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("No " + type + " events: " + e);
		}
		f.exit();
	}

	/** A view's tree is in: waiters hear of it; the root is selected when that was asked. */
	public void adapterModelChanged(AdapterEvent event) {
		loaded((Adapter) event.getSource());
	}

	private void loaded(Adapter tree) {
		if (tree == null || !(tree.getModel() instanceof PBasedTree) || tree.getContext() != currentContext)
			return;
		// The flag on the context starts the feeds once per context, however often loaded runs.
		if (currentContext.getProperty("EVENT_FEEDS") == null) { // the items are in: they hear of their states from now on
			currentContext.putProperty("EVENT_FEEDS", Boolean.TRUE);
			eventFeeds(currentContext);
		}
		synchronized (this) {
			notifyAll();
		}
		if (selectOnLoad) {
			selectOnLoad = false;
			PBasedModel root = (PBasedModel) ((PBasedTree) tree.getModel()).getRootNode();
			if (root != null)
				selectWorkspace((String) currentContext.getProperty("-1020"), root, null, true, false);
		}
	}

	/** The tab of the view was closed: the view is dropped. */
	public void closeNavigatorView(String viewId) {
		Context ctx = isContextAvailable(viewId) ? contextGroup.getContext(viewId) : null;
		Adapter tree = (Adapter) trees.remove(viewId);
		if (tree != null)
			tree.end();
		if (ctx != null)
			ctx.cleanup();
		if (ctx == currentContext)
			currentContext = null;
	}

	//=========================== selection and workspaces ===================

	public PropertyContextPool getPropertyPool() {
		return propertyPool;
	}

	public PBasedModel getSelectedModel() {
		return selectedModel;
	}

	public Workspace getCurrentWorkspace() {
		return workspace;
	}

	public PBased getCurrentWorkspaceDef() {
		return currentWorkspaceDef;
	}

	/** An item was selected in a view's tree: its workspace is shown. */
	public void modelSelected(ModelEvent event) {
		// Events while select sets the tree's selection are ignored, as are any before a view is
		// current.
		if (!selecting && event.getModel() instanceof PBasedModel && currentContext != null)
			selectWorkspace((String) currentContext.getProperty("-1020"), (PBasedModel) event.getModel(), null, false, true);
	}

	public void modelOpened(ModelEvent event) {
	}

	public void selectWorkspace(String viewId, PBasedModel node, PBased workspaceDef) {
		selectWorkspace(viewId, node, workspaceDef, true, true);
	}

	/**
	 * Shows the workspace for the item of the view: the given workspace definition or else the default
	 * of the item's workspace group. selectNode selects the item in the tree too; addHistory first
	 * keeps what was shown in the back history.
	 */
	public void selectWorkspace(String viewId, PBasedModel node, PBased workspaceDef, boolean selectNode, boolean addHistory) {
		Function f = unit.entry(entryOf.Public, "selectWorkspace(String,PBasedModel,PBased,boolean,boolean)");
		// When handleSwitchWorkspace answers 2 the switch is dropped: the tree's selection goes
		// back to the item shown and nothing else changes.
		if (workspace.handleSwitchWorkspace() == 2) {
			select(selectedModel, true);
			f.exit();
			return;
		}
		// Taken before any view switch, so a failed load can bring back the view and item shown
		// before.
		PropertySet shown = saveStateBeforeNavigatorSwitch();
		if (currentContext == null || !viewId.equals(currentContext.getProperty("-1020")))
			switchNavigator(viewId, false);
		// an item named by its id alone (an action's target) is the tree's own
		PBasedTree tree = currentContext != null && currentContext.getModel() instanceof PBasedTree ? (PBasedTree) currentContext.getModel() : null;
		// Only the first node with the same "-1020" is taken; the node stays as given when the
		// tree has it already.
		if (tree != null && node != null && node.getProperty("-1020") != null && !tree.containsNode(node)) {
			PropertySet key = new PropertySet();
			key.putProperty("-1020", node.getProperty("-1020"));
			Enumeration same = tree.find(key);
			if (same != null)
				node = (PBasedModel) same.nextElement();
		}
		// Nothing is kept before the first selection; keeping an entry drops the forward history,
		// as a browser does.
		boolean added = addHistory && selectedModel != null;
		if (added) {
			addToBackHistory();
			forwardHistory.clear();
		}
		select(node, selectNode);
		PBasedSequence group = getWorkspaceGroup(node);
		PBased def = null;
		// With a definition given, the member of the same "-1020" is wanted; otherwise the first
		// member whose "-10101" is true.
		for (Enumeration e = group.elements(); def == null && e.hasMoreElements();) {
			PBased member = (PBased) e.nextElement();
			if (workspaceDef != null ? member.getProperty("-1020").equals(workspaceDef.getProperty("-1020"))
				: Boolean.TRUE.equals(member.getProperty("-10101")))
				def = member;
		}
		// Fallback: a given definition not in the group is used as is; else the group's first
		// member, or null for an empty group.
		if (def == null)
			def = workspaceDef != null || group.size() == 0 ? workspaceDef : (PBased) group.at(0);
		currentWorkspaceDef = def;
		// a workspace not had (the server not available, or no such workspace) leaves the one shown, with its item
		if (!workspace.load(node, def, group)) {
			// The entry just kept is taken back; the forward history cleared above stays cleared.
			if (added)
				removeTopFromBackHistory();
			restoreStateAfterNavigatorSwitch(shown);
		}
		syncHistoryActions();
		f.exit();
	}

	private void select(PBasedModel node, boolean inTree) {
		selectedModel = node;
		selectedView = currentContext == null ? null : (String) currentContext.getProperty("-1020");
		if (propertyPool.size() > 0)
			propertyPool.removeContext("Navigator.Model");
		if (node != null)
			propertyPool.addChildContext("Navigator.Model", node);
		Adapter tree = currentContext == null ? null : (Adapter) trees.get(currentContext.getProperty("-1020"));
		if (inTree && tree != null && node != null) {
			// Cleared in finally, so an exception from the tree cannot leave modelSelected
			// ignoring every later selection.
			selecting = true;
			try {
				tree.selectObject(node, false);
			} finally {
				selecting = false;
			}
		}
	}

	/** The workspaces of the item's group: those the server keeps for the item's type ("-1021A"). */
	PBasedSequence getWorkspaceGroup(PBased node) {
		String type = node == null ? null : (String) node.getProperty("-1021A");
		// Without a type, or with a result that is not a PBasedSequence, an empty list carrying
		// the type under "-1021" is returned.
		Object group = type == null ? null : Workplace.request("WORKSPACEGROUP", 0, type, null);
		if (!(group instanceof PBasedSequence)) {
			group = new PBasedList();
			((PBasedList) group).putProperty("-1021", type);
		}
		return (PBasedSequence) group;
	}

	/** Whether a workspace of the item's group already has the name. */
	public boolean getNameDuplicate(String name) {
		for (Enumeration e = getWorkspaceGroup(selectedModel).elements(); e.hasMoreElements();)
			if (name.equalsIgnoreCase((String) ((PBased) e.nextElement()).getProperty("-1022")))
				return true;
		return false;
	}

	/** The affinity of the item or its nearest ancestor that has one ("-1032"). */
	public Affinity calculateCurrentWorkspaceAffinity(PBased node) {
		Object aff = node == null ? null : node.getProperty("-1032");
		if (aff == null && currentContext != null && currentContext.getModel() instanceof PBasedTree && node instanceof PBasedModel)
			aff = ((PBasedTree) currentContext.getModel()).getPathPropertyForModel((PBasedModel) node, "-1032");
		try {
			// An Array or a String becomes an affinity; a value of any other type, or one Affinity
			// rejects, gives null.
			return aff instanceof Array ? new Affinity((Array) aff) : aff != null ? new Affinity((String) aff) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Shows the workspace for the item in a window of its own, or in the window that last opened one. */
	public void openWorkspaceInNewWindow(PBased workspaceDef, PBasedModel node, String viewId,
		PropertyContextPool linkContext, boolean reuseWindow) {
		Navigator nav = CNPClientMgr.openWindow(reuseWindow);
		if (nav != null)
			nav.selectWorkspace(viewId != null ? viewId : (String) currentContext.getProperty("-1020"), node, workspaceDef, true, false);
	}

	//=========================== state and history ==========================

	/** What the navigator shows: the item with the view it was selected in (the view shown, before the first), and the workspace. */
	public PropertySet saveStateBeforeNavigatorSwitch() {
		PropertySet state = new PropertySet();
		// The view kept is the one the item was selected in, which may differ from the view shown;
		// before any selection it is the shown view.
		if (selectedView != null)
			state.putProperty("-5001", selectedView);
		else if (currentContext != null)
			state.putProperty("-5001", currentContext.getProperty("-1020"));
		if (selectedModel != null)
			state.putProperty("-1020", selectedModel);
		if (currentWorkspaceDef != null)
			state.putProperty("-10105", currentWorkspaceDef);
		return state;
	}

	/** Shows the view and selects the item of the state again, leaving the workspace as it is. */
	public void restoreStateAfterNavigatorSwitch(PropertySet state) {
		String viewId = (String) state.getProperty("-5001");
		if (viewId != null && (currentContext == null || !viewId.equals(currentContext.getProperty("-1020"))))
			switchNavigator(viewId, false);
		select((PBasedModel) state.getProperty("-1020"), true);
		currentWorkspaceDef = (PBased) state.getProperty("-10105");
	}

	/** Keeps what is shown in the back history; the entry's id is returned. */
	public String addToBackHistory() {
		PropertySet entry = saveStateBeforeNavigatorSwitch();
		String id = "history" + (++historyCounter);
		entry.putProperty("HISTORY_ELEMENT_ID", id);
		backHistory.pushBack(entry);
		// The oldest entries go from the front: at depth 10 an eleventh entry pushes out the
		// first.
		while (backHistory.size() > getConfiguredMaximumHistoryDepth())
			backHistory.popFront();
		return id;
	}

	public void removeTopFromBackHistory() {
		if (!backHistory.isEmpty())
			backHistory.popBack();
	}

	/** Goes back (or forward) the number of steps through the history; the entries passed go to the other history. */
	void goBack(boolean back, int steps) {
		// Example: back 3 with back entries A, B, C, D (D newest) pushes the shown state, then D
		// and C, onto forward and shows B.
		Array from = back ? backHistory : forwardHistory, to = back ? forwardHistory : backHistory;
		// Too few entries does nothing, so a stale popup choice is ignored.
		if (from.size() < steps)
			return;
		to.pushBack(saveStateBeforeNavigatorSwitch());
		while (--steps > 0)
			to.pushBack(from.popBack());
		PropertySet entry = (PropertySet) from.popBack();
		// addHistory is false, so the move itself keeps no entry and leaves the forward list
		// alone.
		selectWorkspace((String) entry.getProperty("-5001"), (PBasedModel) entry.getProperty("-1020"),
			(PBased) entry.getProperty("-10105"), true, false);
	}

	/** The back and forward actions and their history lists are enabled while there is somewhere to go. */
	public void syncHistoryActions() {
		// The first two are the back actions and the last two the forward ones; the i < 2 test
		// relies on this order.
		int[] ids = { WorkspaceActions.Action.BACKWARD, WorkspaceActions.Action.BACKWARD_LIST, WorkspaceActions.Action.FORWARD,
			WorkspaceActions.Action.FORWARD_LIST };
		for (int i = 0; i < ids.length; i++)
			if (workspace.getActionDispatcher().getAction(ids[i]) != null)
				workspace.getActionDispatcher().getAction(ids[i]).setEnabled(!(i < 2 ? backHistory : forwardHistory).isEmpty());
	}

	/** The entries of the back (or forward) history, the nearest first, each named by its workspace and item; one chosen is gone to. */
	public JPopupMenu getHistoryPopup(final boolean back) {
		JPopupMenu popup = new JPopupMenu();
		Array history = back ? backHistory : forwardHistory;
		for (int i = history.size() - 1; i >= 0; i--) {
			PBased entry = (PBased) history.at(i);
			// steps counts from the newest: the last entry is 1 step away, the one before it 2.
			final int steps = history.size() - i;
			popup.add(NamedAttributeHelper.getNAME((PBased) entry.getProperty("-10105", new PropertySet()), "") + " - "
				+ NamedAttributeHelper.getNAME((PBased) entry.getProperty("-1020"))).addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						goBack(back, steps);
					}
				});
		}
		return popup;
	}

	public static int getDefaultMaximumHistoryDepth() {
		return DEFAULT_HISTORY_DEPTH;
	}

	/** The history depth set by "cnp.navigator.history.depth", else the default. */
	public static int getConfiguredMaximumHistoryDepth() {
		try {
			// Values below 1 become 1; an unset or non-numeric value gives the default.
			return Math.max(1, Integer.parseInt(CNPGlobalAppContext.getProperty("cnp.navigator.history.depth")));
		} catch (Exception e) {
			return DEFAULT_HISTORY_DEPTH;
		}
	}

	/** Ends the views; the navigator is not used again. */
	void cleanup() {
		// A clone is walked because closeNavigatorView removes each view from trees.
		for (Enumeration e = ((Hashtable) trees.clone()).keys(); e.hasMoreElements();)
			closeNavigatorView((String) e.nextElement());
		contextGroup.cleanup();
		layoutAdapter.end();
	}
}
