package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.help.KfwHelpIds;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.HistConfigDialog;
import candle.fw.pres.dialogs.ManagedSystemListDialog;
import candle.fw.pres.dialogs.ObjectGroupDialog;
import candle.fw.pres.dialogs.QuerySelectionDialog;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.pres.dialogs.TraceOptionsDialog;
import candle.fw.pres.dialogs.UserAdministrationDialog;
import candle.fw.pres.dialogs.WorkspaceGalleryDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;
import candle.fw.pres.dialogs.WorkspaceSaveDialog;
import candle.fw.pres.dialogs.WorkspaceSwitchingDialog;
import candle.fw.pres.dialogs.workflow.WorkflowEditorDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.Timed;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SoundManager;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The workspace of a window: the views the definition of the navigator item's workspace describes,
 * shown with the navigator in the window. A definition (WORKSPACE request of object type
 * "WORKSPACE") holds the workspace's properties, its adapter graph under "-4001" (a PBasedList
 * definition whose elements are the definitions of its children; the child marked navigator
 * ("-5000") takes the navigator) and its contexts under "-4004" (each naming its adapters in
 * "-1026").
 */
public class Workspace extends PresentationAdapter implements Timed {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("Workspace", "candle.fw.pres", "1.1");

	private static final Bundle bundle = KfwBundle.getBundle();
	/**
	 * The keys of the current selection. restoreCurrentSelection pushes them back from last to
	 * first, the reverse of this order.
	 */
	private static final String[] CURRENT = { "kfw.CurrentWorkspace", "kfw.CurrentContext", "kfw.CurrentAdapter", "kfw.CurrentObject" };
	/** The help menu's actions and the help ids of the pages they show. */
	private static final int[] HELP_ACTIONS = { WorkspaceActions.Action.HELP_INDEX, WorkspaceActions.Action.HELP_CONTENTS,
		WorkspaceActions.Action.HELP_WELCOME, WorkspaceActions.Action.HELP_PROBLEM_DETERMINATION, WorkspaceActions.Action.HELP_PRODUCT_TOUR,
		WorkspaceActions.Action.HELP_FAQ, WorkspaceActions.Action.HELP_CNP_USERS, WorkspaceActions.Action.HELP_DM_USERS,
		WorkspaceActions.Action.HELP_ONLINE_SUPPORT, WorkspaceActions.Action.HELP_IBM_INFO_CENTER,
		WorkspaceActions.Action.HELP_CONTACTING_IBM_SW_SUPPORT, WorkspaceActions.Action.HELP_TROUBLESHOOTING,
		WorkspaceActions.Action.HELP_OBTAINING_FIXES, WorkspaceActions.Action.HELP_ABOUT_CNP, WorkspaceActions.Action.HELP_BP_OPAL,
		WorkspaceActions.Action.HELP_ITM_WIKI };
	/**
	 * Parallel to HELP_ACTIONS: the i-th action shows the i-th id, so both arrays must keep the
	 * same length and order.
	 */
	private static final String[] HELP_IDS = { KfwHelpIds.INDEX, KfwHelpIds.CONTENTS, KfwHelpIds.WELCOME,
		KfwHelpIds.PROBLEM_DETERMINATION, KfwHelpIds.TOUR, KfwHelpIds.FAQ, KfwHelpIds.CNP_USERS, KfwHelpIds.DM_USERS,
		KfwHelpIds.SUPPORT, KfwHelpIds.IBM_INFO_CENTER, KfwHelpIds.CONTACTING_IBM_SW_SUPPORT, KfwHelpIds.TROUBLESHOOTING,
		KfwHelpIds.OBTAINING_FIXES, KfwHelpIds.PRODUCT_INFO, KfwHelpIds.BP_OPAL, KfwHelpIds.ITM_WIKI };
	private static int instanceCounter = 0;

	/**
	 * 1 for the first workspace made, 2 for the next, and so on.
	 */
	transient int workspaceID = ++instanceCounter;

	private final transient ActionDispatcher actionDispatcher = new ActionDispatcher();
	private transient ContextGroup contextGroup;
	private transient PresentationAdapter rootAdapter;
	private transient WindowAdapter parentContainer;
	private transient PBased requestDef;
	private transient PBasedSequence group;
	private transient PropertyContextPool modelContext;
	private transient PBasedList links;
	private transient PresentationAdapter cursoredAdapter;
	private transient PropertyContextPool.PropertyContext[] savedSelection;
	private transient PresentationAdapter maximized;
	private transient SplitterAdapter maximizedHolder;
	private transient PresentationAdapter maximizedParent;
	private transient Object maximizedPlace;
	private transient int navigatorWidth;
	private transient boolean changed;
	private transient boolean navigatorHidden;
	private transient long refreshInterval;
	private transient boolean refreshPaused;

	public Workspace(CNPAppContext context) {
		context.bindObject(this);
		WorkspaceActions.initBaseActions(actionDispatcher);
		actionDispatcher.addListener(this);
	}

	//=========================== parts ======================================

	public Object getComponent() {
		// Falls back to the window's component while no adapter graph is built, and gives null
		// before there is a window.
		return rootAdapter != null ? rootAdapter.getLayoutComponent() : parentContainer != null ? parentContainer.getComponent() : null;
	}

	/** The window the workspace shows in. */
	public WindowAdapter getParentContainer() {
		return parentContainer;
	}

	void setParentContainer(WindowAdapter window) {
		parentContainer = window;
		// the menu bar is made once, with the window: the View menu's Navigator View and Workspace submenus are filled as it opens
		JMenu view = (JMenu) MenuBarAdapter.locateMenuComponent((Component) ((FrameAdapter) window).getMenuBar().getComponent(), ResString.getString("VIEW"));
		view.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				updateViewMenus();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	public ActionDispatcher getActionDispatcher() {
		return actionDispatcher;
	}

	public MenuDefinition getMenuBarDefinition() {
		return WorkspaceActions.getBaseMenuDefinition();
	}

	/**
	 * The menu bar's View > Navigator View lists the navigator views to switch to, the one shown
	 * checked, and View > Workspace the workspaces of the item shown, as getPopup lists them; their
	 * actions go to the window's dispatcher. The menu bar finds each submenu by its label ("-1022").
	 */
	private void updateViewMenus() {
		MenuDefinition views = new MenuDefinition().addMenu("KFW013"), workspaces = new MenuDefinition().addMenu("KFW014");
		Sequence list = Navigator.views();
		Context shown = getNavigator().getCurrentContext();
		// Navigator view actions take ids NAVIGATOR_ITEM_BASE - 1, - 2, and so on. actionPerformed
		// routes every id at or below the base to the navigator view branch.
		for (int i = 1; i <= list.size(); i++) {
			PBased view = (PBased) list.at(i - 1);
			ResourceGroup rg = new ResourceGroup();
			rg.setText(NamedAttributeHelper.getNAME(view));
			ActionAdapter action = new ActionAdapter(this, WorkspaceActions.Action.NAVIGATOR_ITEM_BASE - i, rg);
			action.putValue("-1020", view.getProperty("-1020"));
			// Every navigator view needs an id here. The view matching the shown context's id is
			// checked.
			action.setSelected(shown != null && view.getProperty("-1020").equals(shown.getProperty("-1020")));
			views.addSelectableAction(action.getAction());
			actionDispatcher.addAction(action);
		}
		// Workspace item i (from 1) gets id WORKSPACE_ITEM_BASE - i, the same numbering getPopup
		// uses. Items hidden by isWorkspaceAllowedMenuItem leave a gap but keep their index.
		for (int i = 1; group != null && i <= group.size(); i++)
			if (isWorkspaceAllowedMenuItem((PBased) group.at(i - 1))) {
				workspaces.addSelectableAction(WorkspaceActions.Action.WORKSPACE_ITEM_BASE - i);
				actionDispatcher.addAction(buildSubmenuAction((PBased) group.at(i - 1), i));
			}
		for (MenuDefinition menu : new MenuDefinition[] { views, workspaces }) {
			// The menu bar finds the submenu by this label, so it must be the resolved text of the
			// menu's id ("KFW013" or "KFW014").
			menu.putProperty("-1022", ResString.getString((String) menu.getProperty("-1020")));
			((FrameAdapter) parentContainer).getMenuBar().updateMenu(menu);
		}
	}

	public ActionListDefinition getToolBarDefinition() {
		return WorkspaceActions.getBaseToolBarDefinition();
	}

	public ContextGroup getContextGroup() {
		return contextGroup;
	}

	/** The pool the requests of the workspace take their parameters from. */
	public PropertyContextPool getModelContext() {
		return modelContext;
	}

	/** The entry of the workspace in its group, as it was asked for. */
	public PBased getRequestDef() {
		return requestDef;
	}

	public PBasedSequence getWorkspaceGroupElements() {
		return group;
	}

	public String getId() {
		return String.valueOf(getProperty("-1020"));
	}

	public String getName() {
		return NamedAttributeHelper.getNAME(this);
	}

	public Enumeration findAdapters(String viewType) {
		return contextGroup == null ? null : contextGroup.findAdapters(viewType);
	}

	/** The innermost adapter of the workspace (its navigator included) whose component holds the component. */
	public PresentationAdapter getAdapter(Object comp) {
		return rootAdapter != null && comp instanceof Component ? find(rootAdapter, (Component) comp) : null;
	}

	/**
	 * Depth first: the first child whose component holds comp decides. When no child holds it, the
	 * adapter itself is the answer. When comp is not under the adapter's component at all, the
	 * answer is null.
	 */
	private static PresentationAdapter find(PresentationAdapter adapter, Component comp) {
		Object c = adapter.getLayoutComponent();
		if (!(c instanceof Component) || !SwingUtilities.isDescendingFrom(comp, (Component) c))
			return null;
		for (Enumeration e = adapter.getAdapters(); e != null && e.hasMoreElements();) {
			PresentationAdapter inner = find((PresentationAdapter) e.nextElement(), comp);
			if (inner != null)
				return inner;
		}
		return adapter;
	}

	/** A property set of its own with the properties of the given one. */
	private static PropertySet copy(PBased from) {
		// The result is a new PropertySet, so it is never the same set object as from.
		PropertySet to = new PropertySet();
		for (Enumeration e = from.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			to.putProperty(name, from.getProperty(name));
		}
		return to;
	}

	//=========================== loading ====================================

	/**
	 * Shows the workspace of the group entry for the navigator item: the definition the server holds
	 * for the entry's id replaces what was shown. Whether it was shown: while the server is not
	 * available, or when it gives no definition for the entry, what was shown stays.
	 */
	boolean load(PBasedModel node, PBased entry, PBasedSequence entries) {
		Function f = unit.entry(entryOf.Public, "load(PBasedModel,PBased,PBasedSequence)");
		// a switch under way (a link followed) is not marked again: nested, the views' votes would not count
		if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext) && !CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {
			// Marking the switch failed: the switch is recovered and nothing shown changes. A
			// switch already under way is joined without marking it.
			CNPClientMgr.recoverWorkspaceSwitch(appContext);
			return f.exitFunction(false);
		}
		// With no entry, nothing is asked for and an empty definition gives a blank workspace.
		// With an entry, a failed request gives null, and the switch is recovered below.
		Object def = entry == null ? null : Workplace.request("WORKSPACE", 0, entry.getProperty("-1020"), null);
		if (entry != null && !(def instanceof PBased)) {
			CNPClientMgr.recoverWorkspaceSwitch(appContext);
			return f.exitFunction(false);
		}
		// This must run before unload and before requestDef and group are replaced below: it
		// pictures the old root adapter under the old entry.
		saveThumbNail();
		unload();
		setProperties(copy(def instanceof PBased ? (PBased) def : new PropertySet()));
		// The state is made once and then kept across loads.
		if (getState() == null)
			setState(new PBasedModel());
		setModel(node);
		requestDef = entry;
		group = entries;
		WorkspaceGallery gallery = new WorkspaceGallery();
		// entries must not be null; the gallery is rebuilt from the group's members on every load.
		for (Enumeration e = group.elements(); e.hasMoreElements();)
			gallery.addThumbNail(new ThumbNail((PBased) e.nextElement()));
		group.putProperty("WSGALLERY", gallery);
		changed = false;
		// This runs after the properties and requestDef are set, because it reads "-1012", "-1040"
		// and requestDef.
		enableDeleteAndRestore();
		// A new pool over the navigator's pool for each load, made before the context group and
		// restoreModels use it.
		modelContext = new PropertyContextPool(getNavigator().getPropertyPool(), false);
		contextGroup = new ContextGroup(appContext, this);
		// The contexts are made before the adapters are built, since build adds each adapter to
		// the contexts that list its id.
		Object contexts = getProperty("-4004");
		if (contexts instanceof PBasedList)
			contextGroup.createContexts((PBasedList) contexts);
		// This runs after the contexts exist, so setModelRequestInterval reaches them.
		if (refreshInterval > 0) // the interval chosen in the window goes on
			refreshEvery(refreshInterval);
		Object graph = getProperty("-4001");
		if (graph instanceof MutablePBased)
			rootAdapter = build((MutablePBased) graph);
		// A definition without a "-4001" graph leaves no root adapter, and only the window is
		// validated.
		if (rootAdapter != null) {
			parentContainer.addAdapter(rootAdapter);
			rootAdapter.layout(true);
		}
		((Component) parentContainer.getContainerComponent()).validate();
		((Component) parentContainer.getContainerComponent()).repaint();
		decorateFrame();
		if (WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRecording() && node != null)
			WorkspaceSwitchingManager.getManager().saveWorkspaceRecord(homeRecord());
		// With no contexts there are no votes to wait for, so the switch ends here. Otherwise
		// voteWorkspaceSwitchCompleted ends it.
		if (contextGroup.contexts() == null) {
			CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);
		} else {
			contextGroup.setRequiredVoteCountForRefresh(true);
			contextGroup.initializeWorkspaceSwitchVoting(requestDef);
			contextGroup.restoreModels(requestDef, modelContext, 0);
			// This load's group is captured because contextGroup may be replaced before the later
			// run.
			final ContextGroup rendered = contextGroup;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					rendered.refreshAndActivateAdapters();
				}
			});
		}
		return f.exitFunction(true);
	}

	/** Makes the adapter of the definition and, through their definitions, its children. */
	private PresentationAdapter build(MutablePBased def) {
		Function f = unit.entry(entryOf.Private, "build(MutablePBased)");
		PresentationAdapter adapter = null;
		// The navigator is not made but reused; only its constraints come from the definition, and
		// any children listed under it are not built.
		if (Boolean.TRUE.equals(def.getProperty("-5000"))) {
			adapter = (PresentationAdapter) getNavigator().getLayoutAdapter();
			adapter.setLayoutConstraints(def.getProperty("-4003"));
			return (PresentationAdapter) f.exitFunction(adapter);
		}
		try {
			setCNPWindowName(def);
			adapter = (PresentationAdapter) ObjectFactory.make(def);
			appContext.bindObject(adapter);
			adapter.setWorkspace(this);
			adapter.updateComponentFromState();
			adapter.registerComponentListeners();
			// An adapter joins every context whose "-1026" lists its id at least once; an adapter
			// listed by none joins no context.
			for (Enumeration e = contextGroup.contexts(); e != null && e.hasMoreElements();) {
				Context ctx = (Context) e.nextElement();
				Object ids = ctx.getProperty("-1026");
				if (ids instanceof PBasedSequence && ((PBasedSequence) ids).count(adapter.getProperty("-1020")) > 0)
					ctx.addAdapter(adapter);
			}
			// Only a PBasedList definition has children.
			if (def instanceof PBasedList)
				for (Enumeration e = ((PBasedList) def).elements(); e.hasMoreElements();) {
					PresentationAdapter child = build((MutablePBased) e.nextElement());
					// A child whose ObjectFactory.make threw is null and is skipped.
					if (child != null)
						adapter.addAdapter(child);
				}
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: adapter of workspace " + getId() + " not made: " + e + " def: " + def);
		}
		return (PresentationAdapter) f.exitFunction(adapter);
	}

	/** Takes down what is shown; the navigator stays. */
	private void unload() {
		// The maximized adapter is put back without layout first, so the root adapter is in the
		// window to be removed.
		if (maximized != null)
			restoreAdapter(maximized, false);
		Adapter nav = getNavigator() == null ? null : getNavigator().getLayoutAdapter();
		// The navigator is taken out of the graph before rootAdapter.end(), so ending the graph
		// does not end the navigator. Nothing is taken out when the navigator sits in the window
		// itself.
		if (nav != null && nav.getParent() instanceof PresentationAdapter && nav.getParent() != parentContainer)
			((PresentationAdapter) nav.getParent()).removeAdapter(nav);
		if (contextGroup != null) {
			contextGroup.cancelAllRequests();
			contextGroup.cleanup();
		}
		if (rootAdapter != null) {
			if (parentContainer != null)
				parentContainer.removeAdapter(rootAdapter);
			rootAdapter.end();
		}
		contextGroup = null;
		rootAdapter = null;
		// links are cleared so the next getLinks asks for the new workspace's links.
		links = null;
		cursoredAdapter = null;
		savedSelection = null;
	}

	/** The realization votes of the context group are in: the switch to the workspace is done. */
	public void voteWorkspaceSwitchCompleted(ContextGroup votingGroup) {
		// Votes from a group already replaced by a later load are ignored.
		if (votingGroup == contextGroup)
			CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);
	}

	/**
	 * Asks whether the changes of the workspace are to be saved before another is shown: 0 when
	 * nothing is to be saved or the changes are dropped, 1 when they were saved, 2 when the user
	 * stays with the workspace.
	 */
	public int handleSwitchWorkspace() {
		if (!changed || !CNPGlobalAppContext.isAuthorModeEnabled())
			return 0;
		int answer = JOptionPane.showConfirmDialog(parentContainer == null ? null : (Component) parentContainer.getComponent(),
			bundle.getString("KFWy0009b") + " " + getName() + "?", bundle.getString("KFWy0004"), JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			saveWorkspace(getProperty("-1020"));
			return 1;
		}
		if (answer == JOptionPane.NO_OPTION)
			changed = false;
		// Cancel, or closing the dialog, gives 2, and the workspace stays.
		return answer == JOptionPane.NO_OPTION ? 0 : 2;
	}

	//=========================== saving =====================================

	public void setWorkspaceChanged(boolean isChanged) {
		changed = isChanged;
		ActionAdapter save = actionDispatcher.getAction(WorkspaceActions.Action.SAVE_WORKSPACE);
		if (save != null)
			save.setEnabled(isChanged);
		enableDeleteAndRestore();
	}

	/**
	 * Delete Workspace is offered for a workspace not marked product-provided ("-1012"), Restore
	 * Original Workspace for a product-provided one saved again with changes (its last change, "-1040").
	 */
	private void enableDeleteAndRestore() {
		boolean product = Boolean.TRUE.equals(getProperty("-1012"));
		actionDispatcher.getAction(WorkspaceActions.Action.DELETE_WORKSPACE).setEnabled(requestDef != null && !product);
		actionDispatcher.getAction(WorkspaceActions.Action.RESTORE_ORIGINAL_WORKSPACE).setEnabled(product && getProperty("-1040") != null);
	}

	public boolean hasWorkspaceChanged() {
		return changed;
	}

	/** The definition of what the workspace shows now, kept by the server under the id. */
	private void saveWorkspace(Object id) {
		// Saving under the shown id stamps "-1040". Saving under another id (Save As) drops it, so
		// Restore Original is not offered for the copy.
		if (java.util.Objects.equals(id, getProperty("-1020")))
			putProperty("-1040", Long.valueOf(System.currentTimeMillis())); // its last change: saved again with changes
		else
			removeProperty("-1040"); // a new workspace: no earlier definition to go back to
		PropertySet def = copy(this);
		// "-1029" is left out of the saved definition.
		def.removeProperty("-1029");
		def.putProperty("-1020", id);
		if (rootAdapter != null)
			def.putProperty("-4001", saveGraph(rootAdapter));
		if (contextGroup != null && contextGroup.saveContexts() != null)
			def.putProperty("-4004", contextGroup.saveContexts());
		Workplace.request("WORKSPACE", 1, id, def);
		setWorkspaceChanged(false);
	}

	private PBased saveGraph(Adapter adapter) {
		PBasedList def = new PBasedList();
		// The navigator is saved as a marked PanelAdapter placeholder, which build turns back into
		// the navigator. None of its properties are kept, so neither is "-10111".
		if (adapter == getNavigator().getLayoutAdapter()) {
			def.putProperty("-1021", "candle.fw.pres.adapters.PanelAdapter");
			def.putProperty("-5000", true);
		} else {
			// Component state goes into the adapter's properties first, so the saved definition
			// holds what is shown now.
			adapter.updateStateFromComponent();
			for (Enumeration e = adapter.propertyNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				// Properties starting with "kfw." and "-1031" are not saved.
				if (!name.startsWith("kfw.") && !"-1031".equals(name))
					def.putProperty(name, adapter.getProperty(name));
			}
			Enumeration children = ((PresentationAdapter) adapter).getAdapters();
			while (children != null && children.hasMoreElements())
				def.add(saveGraph((Adapter) children.nextElement()));
		}
		// Layout constraints are saved for every adapter, the navigator's placeholder included.
		if (((PresentationAdapter) adapter).getLayoutConstraints() != null)
			def.putProperty("-4003", ((PresentationAdapter) adapter).getLayoutConstraints());
		return def;
	}

	/** Keeps what is shown as a new workspace of the group with the given properties, shown then if asked. */
	public void saveAsNewWorkspace(PropertySet properties, boolean show) {
		Function f = unit.entry(entryOf.Public, "saveAsNewWorkspace(PropertySet,boolean)");
		// The id is the hex of the current millisecond: 1700000000000 gives "18bcfe56800". Two
		// saves in the same millisecond share it.
		String id = Long.toHexString(System.currentTimeMillis());
		// This keeps the shown workspace's own properties, put back below when the new one is not
		// shown.
		PropertySet shown = copy(this);
		// The options are cleared first so that one unchecked in the dialog is not carried over
		// from the shown workspace.
		for (String option : new String[] { "-10101", "-10106", "-10107", "-1012", "-2069a" })
			removeProperty(option); // the Save As dialog's options: left out of the properties when unchecked
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			putProperty(name, properties.getProperty(name));
		}
		// The new workspace joins the shown one's group ("-1021"). Without a group, the value is
		// null.
		putProperty("-1021", group == null ? null : group.getProperty("-1021"));
		saveWorkspace(id);
		if (show) {
			PropertySet entry = new PropertySet();
			entry.putProperty("-1020", id);
			Navigator nav = getNavigator();
			nav.selectWorkspace((String) nav.getCurrentContext().getProperty("-1020"), getModel(), entry, false, false);
			// The home mark is saved after the switch, so homeRecord describes what is then shown.
			if (Boolean.TRUE.equals(getProperty("-10106")))
				saveWorkspaceProperties(true);
		} else {
			setProperties(shown);
			enableDeleteAndRestore();
		}
		f.exit();
	}

	/** Keeps the properties of the workspace; the home workspace mark is kept with the workplace. */
	public void saveWorkspaceProperties(boolean homeOnly) {
		if (!homeOnly)
			saveWorkspace(getProperty("-1020"));
		Workplace wp = Workplace.getWorkplace();
		// Only the current home is unmarked, so clearing "-10106" on another workspace leaves the
		// home alone.
		if (Boolean.TRUE.equals(getProperty("-10106")))
			wp.putProperty("-10106", homeRecord());
		else if (isHomeWorkspace())
			wp.removeProperty("-10106");
		wp.saveWorkplace(1, null);
	}

	/** The navigator view, item and workspace of what is shown. */
	private PropertySet homeRecord() {
		PropertySet rec = new PropertySet();
		PBased node = (PBased) getModel();
		rec.putProperty("-5001", getNavigator().getCurrentContext().getProperty("-1020"));
		rec.putProperty("-1021A", node.getProperty("-1021A"));
		rec.putProperty("-1020", node.getProperty("-1020"));
		// A missing parent is kept as "null", which openHomeWorkspace matches against any parent.
		rec.putProperty("-2400", String.valueOf(node.getProperty("-2400")));
		rec.putProperty("-10105", getProperty("-1020"));
		return rec;
	}

	public boolean isHomeWorkspace() {
		Object home = Workplace.getWorkplace().getProperty("-10106");
		return home instanceof PBased && getModel() != null && !FW_Utility.checkPBased(homeRecord(), (PBased) home);
	}

	/** Keeps the gallery of the workspace group (its order of thumb nails), waiting for it with sync. */
	public void saveWorkspaceGallery(WorkspaceGallery gallery, boolean sync) {
		// Without a group there is no "-1021" to save the gallery under.
		if (group == null)
			return;
		group.putProperty("WSGALLERY", gallery);
		try {
			PBasedRequest r = RequestFactory.makeRequest("WORKSPACE", 1, "WORKSPACEGROUP", group.getProperty("-1021"));
			r.setObject(new Workplace.Serialized(group));
			r.setUser(UserManager.getCurrentUser());
			r.execute(null, sync ? 0 : 1);
		} catch (Exception e) {
			unit.entry(entryOf.Public, "saveWorkspaceGallery(WorkspaceGallery,boolean)").print(e, true);
		}
	}

	/** Keeps a picture of what is shown as the gallery item of the workspace (WSGALLERYITEM requests). */
	private void saveThumbNail() {
		Object c = rootAdapter == null ? null : rootAdapter.getLayoutComponent();
		// Only a laid-out component is pictured; one never shown measures 0 x 0 and is skipped.
		if (requestDef == null || group == null || !(c instanceof JComponent) || ((JComponent) c).getWidth() <= 0
			|| ((JComponent) c).getHeight() <= 0)
			return;
		try {
			// named and described as the server keeps it now: its Properties may have renamed it since its entry was had
			Object kept = Workplace.request("WORKSPACE", 0, requestDef.getProperty("-1020"), null);
			PBasedRequest r = RequestFactory.makeRequest("WSGALLERYITEM", 1, (String) group.getProperty("-1021"), requestDef.getProperty("-1020"));
			r.setObject(new ThumbNail((JComponent) c, kept instanceof PBased ? (PBased) kept : requestDef));
			r.setUser(UserManager.getCurrentUser());
			r.execute(null, 1);
		} catch (Exception e) {
			unit.entry(entryOf.Private, "saveThumbNail()").print(e, true);
		}
	}

	//=========================== links ======================================

	/** The links from the workspace, kept by the server for its group and id (LINK requests). */
	public PBasedList getLinks() {
		if (links == null && requestDef != null) {
			Object result = null;
			try {
				// The key is the group and the id joined by "~": group "G" and id "W1" give
				// "G~W1".
				PBasedRequest r = RequestFactory.makeRequest("LINK", 0, requestDef.getProperty("-1021") + "~" + requestDef.getProperty("-1020"), "");
				r.execute();
				result = r.getResult();
			} catch (Exception e) {
			}
			// A failed request still caches an empty list, so it is not repeated until reloadLinks
			// or removeLinks.
			PBasedList list = new PBasedList();
			for (Enumeration e = result instanceof Sequence ? ((Sequence) result).elements() : null; e != null && e.hasMoreElements();)
				list.add(e.nextElement());
			links = list;
		}
		return links;
	}

	public void removeLinks() {
		links = null;
	}

	public void reloadLinks() {
		links = null;
		getLinks();
	}

	//=========================== selection ==================================

	/**
	 * Drops the current workspace, context, adapter and object (a table's row) the model context
	 * holds for link expressions, and the cursored object of any other adapter: the adapter takes
	 * the selection.
	 */
	public void clearCurrentSelection(Adapter adapter) {
		dropCurrent();
		if (cursoredAdapter != null && cursoredAdapter != adapter)
			cursoredAdapter.setCursoredObject(null);
	}

	public void saveAndClearCurrentSelection(PresentationAdapter adapter) {
		savedSelection = new PropertyContextPool.PropertyContext[CURRENT.length];
		for (int i = 0; modelContext != null && i < CURRENT.length; i++)
			savedSelection[i] = modelContext.findFirstContext(CURRENT[i]);
		dropCurrent();
	}

	private void dropCurrent() {
		// An empty pool has nothing to remove.
		for (int i = 0; modelContext != null && modelContext.size() > 0 && i < CURRENT.length; i++)
			modelContext.removeContext(CURRENT[i]);
	}

	public void restoreCurrentSelection(PresentationAdapter adapter) {
		// Pushed back in the reverse of CURRENT's order. Slots found empty when saved are skipped.
		for (int i = CURRENT.length - 1; savedSelection != null && modelContext != null && i >= 0; i--)
			if (savedSelection[i] != null)
				modelContext.pushContext(savedSelection[i]);
		// A second restore without a new save does nothing.
		savedSelection = null;
	}

	public void setCursoredAdapter(PresentationAdapter adapter) {
		cursoredAdapter = adapter;
	}

	//=========================== refresh ====================================

	/** Asks again for the models of all contexts. */
	public void refreshModels(int pullCount) {
		if (contextGroup != null && contextGroup.contexts() != null)
			contextGroup.restoreModels(modelContext, pullCount);
	}

	public boolean isAutoRefreshActive() {
		return contextGroup != null && contextGroup.isAutoRefreshSpecified() && contextGroup.isRefreshAllowed();
	}

	/** The refresh actions are offered or not (Pause only with an interval chosen); while they are not, automatic refresh pauses. */
	public void enableRefreshOptions(boolean enable) {
		int[] ids = { WorkspaceActions.Action.REFRESH_MODEL, WorkspaceActions.Action.REFRESH_MODEL_EVERY,
			WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH };
		for (int i = 0; i < ids.length; i++)
			if (actionDispatcher.getAction(ids[i]) != null)
				actionDispatcher.getAction(ids[i]).setEnabled(enable && (ids[i] != WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH || refreshInterval > 0));
		// Disabling pauses automatic refresh; enabling does not resume it.
		if (!enable && contextGroup != null)
			contextGroup.pauseAutoRefresh();
	}

	/**
	 * Refreshes the views every secs seconds, or on demand with 0: only the item of the interval is
	 * checked in Refresh Every, and Pause is offered with an interval; a paused refresh stays paused.
	 */
	private void refreshEvery(long secs) {
		int[] ids = { WorkspaceActions.Action.SECS30, WorkspaceActions.Action.SECS60, WorkspaceActions.Action.SECS300,
			WorkspaceActions.Action.SECS900, WorkspaceActions.Action.SECS3600, WorkspaceActions.Action.ON_DEMAND };
		for (int i = 0; i < ids.length; i++)
			actionDispatcher.getAction(ids[i]).setSelected(false);
		// SECS action ids equal their seconds (SECS30 is 30), since actionPerformed passes the id
		// itself as the interval. An interval with no such action has no action to select.
		actionDispatcher.getAction(secs > 0 ? (int) secs : WorkspaceActions.Action.ON_DEMAND).setSelected(true);
		actionDispatcher.getAction(WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH).setEnabled(secs > 0);
		refreshInterval = secs;
		for (Enumeration e = contextGroup == null ? null : contextGroup.contexts(); e != null && e.hasMoreElements();)
			((Context) e.nextElement()).setModelRequestInterval(secs);
		if (contextGroup != null && secs > 0)
			contextGroup.startAutoRefresh(secs, this);
		else if (contextGroup != null)
			contextGroup.stopAutoRefresh();
		// A pause survives a change of interval. On demand (0) always resumes.
		pauseRefresh(refreshPaused && secs > 0);
	}

	/** Pauses or resumes the refresh; Pause's text tells which it does next. */
	private void pauseRefresh(boolean pause) {
		refreshPaused = pause;
		if (contextGroup != null && pause)
			contextGroup.pauseAllRefresh();
		else if (contextGroup != null)
			contextGroup.resumeAllRefresh();
		actionDispatcher.getAction(WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH).setResourceGroup(new ResourceGroup(pause ? "RESUME" : "PAUSE"));
	}

	/** The refresh timer of the context group: the views ask again for their models. */
	public void timerExpired(Object group) {
		// Timers of a group already replaced by a later load are ignored.
		if (group == contextGroup)
			refreshModels(0);
	}

	//=========================== window =====================================

	/** The window's title names the workspace, the navigator item and the user. */
	public void decorateFrame() {
		if (parentContainer == null)
			return;
		// This reads, for example, "Name - Item - user"; a null name shows as "null".
		StringBuffer title = new StringBuffer(String.valueOf(getName()));
		if (getModel() != null)
			title.append(" - ").append(NamedAttributeHelper.getNAME(getModel()));
		if (UserManager.getCurrentUser() != null)
			title.append(" - ").append(UserManager.getCurrentUser().getUserId());
		if (WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRecording())
			title.append(" - ").append(bundle.getString("KFWz002021"));
		parentContainer.setTitle(title.toString());
	}

	/** The workspaces of the group to choose from. */
	public JPopupMenu getPopup() {
		MenuDefinition def = new MenuDefinition();
		// Each popup gets a dispatcher of its own for its item actions.
		ActionDispatcher dispatcher = new ActionDispatcher();
		dispatcher.addListener(this);
		for (int i = 1; group != null && i <= group.size(); i++) {
			PBased member = (PBased) group.at(i - 1);
			if (isWorkspaceAllowedMenuItem(member)) {
				def.addSelectableAction(WorkspaceActions.Action.WORKSPACE_ITEM_BASE - i);
				dispatcher.addAction(buildSubmenuAction(member, i));
			}
		}
		JPopupMenu popup = new JPopupMenu();
		MenuBarAdapter.updateSubMenu(popup, def, dispatcher);
		return popup;
	}

	/** Workspaces only selectable as the target of a link ("-10107") are not offered. */
	public boolean isWorkspaceAllowedMenuItem(PBased member) {
		return !Boolean.TRUE.equals(member.getProperty("-10107"));
	}

	/** The action showing the index-th (from 1) workspace of the group, selected when it is shown. */
	public ActionAdapter buildSubmenuAction(PBased member, int index) {
		ResourceGroup rg = new ResourceGroup();
		rg.setText(NamedAttributeHelper.getNAME(member));
		ActionAdapter action = new ActionAdapter(this, WorkspaceActions.Action.WORKSPACE_ITEM_BASE - index, rg);
		action.setSelected(requestDef != null && member.getProperty("-1020").equals(requestDef.getProperty("-1020")));
		return action;
	}

	/** Hides the navigator, leaving a button in the window's status bar to show it again. */
	public void hideNavigator() {
		navigatorHidden = true;
		Adapter nav = getNavigator().getLayoutAdapter();
		nav.putProperty("-10111", true);
		if (nav.getParent() instanceof SplitterAdapter) {
			navigatorWidth = ((SplitterAdapter) nav.getParent()).getDividerLocation();
			((SplitterAdapter) nav.getParent()).setDividerLocation(0);
		}
		if (parentContainer instanceof WorkspaceFrame)
			((WorkspaceFrame) parentContainer).createRestoreButtonArea();
	}

	/** Shows the navigator again beside the views. */
	public void restoreNavigator() {
		navigatorHidden = false;
		Adapter nav = getNavigator().getLayoutAdapter();
		nav.removeProperty("-10111");
		if (nav.getParent() instanceof SplitterAdapter && navigatorWidth > 0)
			((SplitterAdapter) nav.getParent()).setDividerLocation(navigatorWidth);
		if (parentContainer instanceof WorkspaceFrame)
			((WorkspaceFrame) parentContainer).removeRestoreButtonArea();
	}

	/** Shows the adapter alone in the window. */
	public void maximizeAdapter(PresentationAdapter adapter) {
		// Only one adapter is maximized at a time. An adapter with no parent, such as the root,
		// cannot be.
		if (maximized != null || adapter.getParent() == null)
			return;
		maximized = adapter;
		maximizedHolder = SplitterAdapter.make();
		maximizedParent = (PresentationAdapter) adapter.getParent();
		maximizedPlace = adapter.getLayoutConstraints();
		maximizedHolder.putProperty("-4065", true);
		maximizedHolder.setWorkspace(this);
		// The root leaves the window before the adapter moves into the holder, so the adapter is
		// not shown in both.
		parentContainer.removeAdapter(rootAdapter);
		maximizedHolder.addAdapter(adapter, 0);
		parentContainer.addAdapter(maximizedHolder);
		((Component) parentContainer.getContainerComponent()).validate();
	}

	/** Puts the maximized adapter back in its place; with render the window is laid out again. */
	public void restoreAdapter(PresentationAdapter adapter, boolean render) {
		if (adapter != maximized)
			return;
		parentContainer.removeAdapter(maximizedHolder);
		maximizedHolder.removeAdapter(adapter);
		maximizedParent.addAdapter(adapter, maximizedPlace);
		// The holder is ended only after the adapter has left it, so ending it does not reach the
		// adapter.
		maximizedHolder.end();
		maximized = null;
		maximizedHolder = null;
		parentContainer.addAdapter(rootAdapter);
		if (render) {
			rootAdapter.layout(true);
			((Component) parentContainer.getContainerComponent()).validate();
		}
	}

	//=========================== actions ====================================

	/** The workspace actions of the window's menus and tools. */
	public void actionPerformed(ActionAdapterEvent ev) {
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionAdapterEvent)");
		int action = ev.getAction();
		Navigator nav = getNavigator();
		// The lower range is tested first. Workspace items are routed here only while
		// WORKSPACE_ITEM_BASE - i stays above NAVIGATOR_ITEM_BASE.
		if (action <= WorkspaceActions.Action.NAVIGATOR_ITEM_BASE) {
			String view = (String) ((ActionAdapter) ev.getSource()).getValue("-1020");
			if (!view.equals(nav.getCurrentContext().getProperty("-1020")))
				nav.switchNavigator(view, true);
		} else if (action <= WorkspaceActions.Action.WORKSPACE_ITEM_BASE && group != null) {
			Object source = ev.getObjSource();
			// A member given as the event's object is used as is; otherwise the index from the id
			// picks it from the group.
			PBased member = source instanceof PBased ? (PBased) source : null;
			int index = WorkspaceActions.Action.WORKSPACE_ITEM_BASE - action;
			if (member == null && index >= 1 && index <= group.size())
				member = (PBased) group.at(index - 1);
			// A member holding "-10105" is asked for by that workspace id instead of its own.
			if (member != null && member.getProperty("-10105") != null) {
				PropertySet entry = new PropertySet();
				entry.putProperty("-1020", member.getProperty("-10105"));
				member = entry;
			}
			if (member != null)
				nav.selectWorkspace((String) nav.getCurrentContext().getProperty("-1020"), getModel(), member, false, true);
		} else
			switch (action) {
				case WorkspaceActions.Action.NEW_WINDOW:
					nav.openWorkspaceInNewWindow(requestDef, getModel(), null, null, false);
					break;
				case WorkspaceActions.Action.BACKWARD:
				case WorkspaceActions.Action.FORWARD:
					// One step back or forward.
					nav.goBack(action == WorkspaceActions.Action.BACKWARD, 1);
					break;
				case WorkspaceActions.Action.BACKWARD_LIST:
				case WorkspaceActions.Action.FORWARD_LIST:
					Component button = ((ActionAdapter) ev.getSource()).getComponent();
					// The history popup opens just below the button.
					nav.getHistoryPopup(action == WorkspaceActions.Action.BACKWARD_LIST).show(button, 0, button.getHeight());
					break;
				case WorkspaceActions.Action.SAVE_WORKSPACE:
					saveWorkspace(getProperty("-1020"));
					break;
				case WorkspaceActions.Action.DELETE_WORKSPACE:
				case WorkspaceActions.Action.RESTORE_ORIGINAL_WORKSPACE:
					// the server drops the workspace, or a product-provided one's changes: the item's default, or the original, shows
					boolean delete = action == WorkspaceActions.Action.DELETE_WORKSPACE;
					if (JOptionPane.showConfirmDialog(frame(), bundle.getString(delete ? "DELETE_WORKSPACE_TEXT" : "RESTORE_ORIGINAL_WORKSPACE_TEXT") + " "
						+ getName() + "?", bundle.getString(delete ? "KFWy0006" : "KFWy0008"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						Workplace.request("WORKSPACE", 2, getProperty("-1020"), null);
						changed = false;
						// After deleting, a null entry is selected. After restoring, the same
						// entry is selected again and is asked for anew.
						nav.selectWorkspace((String) nav.getCurrentContext().getProperty("-1020"), getModel(), delete ? null : requestDef, false, false);
					}
					break;
				case WorkspaceActions.Action.PRINT_PREVIEW:
				case WorkspaceActions.Action.PRINT_WORKSPACE:
					printComponent((Component) parentContainer.getContainerComponent(), action == WorkspaceActions.Action.PRINT_PREVIEW);
					break;
				case WorkspaceActions.Action.CLOSE_WINDOW:
					// The window closes only when the user did not cancel and the window could be
					// detached.
					if (handleSwitchWorkspace() != 2 && CNPClientMgr.detachCNPWindow(appContext)) {
						parentContainer.close();
						parentContainer.end();
					}
					break;
				case WorkspaceActions.Action.EXIT_CNP:
					if (handleSwitchWorkspace() != 2)
						CNPClientMgr.terminate(appContext);
					break;
				case WorkspaceActions.Action.REFRESH_MODEL:
					refreshModels(0);
					break;
				case WorkspaceActions.Action.SECS30:
				case WorkspaceActions.Action.SECS60:
				case WorkspaceActions.Action.SECS300:
				case WorkspaceActions.Action.SECS900:
				case WorkspaceActions.Action.SECS3600:
				case WorkspaceActions.Action.ON_DEMAND:
					refreshEvery(action == WorkspaceActions.Action.ON_DEMAND ? 0 : action);
					break;
				case WorkspaceActions.Action.RELOAD_WORKSPACE:
					nav.selectWorkspace((String) nav.getCurrentContext().getProperty("-1020"), getModel(), requestDef, false, false);
					break;
				case WorkspaceActions.Action.STOP_REQUEST:
					if (contextGroup != null)
						contextGroup.cancelAllRequests();
					CNPClientMgr.recoverWorkspaceSwitch(appContext);
					break;
				case WorkspaceActions.Action.PAUSE_RESUME_AUTO_REFRESH:
					pauseRefresh(!refreshPaused);
					break;
				case WorkspaceActions.Action.PAUSE_AUTO_REFRESH:
				case WorkspaceActions.Action.RESUME_AUTO_REFRESH:
					if (contextGroup != null && action == WorkspaceActions.Action.PAUSE_AUTO_REFRESH)
						contextGroup.pauseAllRefresh();
					else if (contextGroup != null)
						contextGroup.resumeAllRefresh();
					break;
				case WorkspaceActions.Action.HISTORY_CONFIG:
					new HistConfigDialog(frame(), getModel(), this).setVisible(true);
					break;
				case WorkspaceActions.Action.ADMINISTER_USERS:
					new UserAdministrationDialog(frame()).run();
					break;
				case WorkspaceActions.Action.QUERY_MANAGEMENT:
					new QuerySelectionDialog(frame()).setVisible(true);
					break;
				case WorkspaceActions.Action.HISTORICAL_NAVIGATION:
					if (RequestHelper.switchHistoricalNavigation(frame(), (ActionAdapter) ev.getSource()))
						refreshModels(0);
					break;
				case WorkspaceActions.Action.ADMINISTER_GROUPS:
					new ObjectGroupDialog(frame(), null, null, false, null);
					break;
				case WorkspaceActions.Action.WORKFLOW_EDITOR:
					new WorkflowEditorDialog(WindowAdapter.getFrame(frame()), null, null, this);
					break;
				case WorkspaceActions.Action.MSL_EDITOR:
					ManagedSystemListDialog msl = ManagedSystemListDialog.make(frame(), this);
					msl.init();
					msl.run();
					break;
				case WorkspaceActions.Action.SITUATION_EDITOR:
					SituationPropertiesDialog editor = SituationPropertiesDialog.make(frame(), getModel(), this);
					editor.init();
					editor.run();
					break;
				case WorkspaceActions.Action.SAVE_WORKSPACE_AS:
					try {
						new WorkspaceSaveDialog(frame(), bundle.getString("KFWy0002"), this).run();
					} catch (FailedOperationException e) {
						f.print("EXCEPTION: no workspace panel to save the workspace with");
					}
					break;
				case WorkspaceActions.Action.PROPERTIES:
					// a view's own Properties (its menu, its title bar) name the view, Ctrl+R the view it is typed in
					Object view = ev.getObjSource();
					if (view == null && EventQueue.getCurrentEvent() instanceof KeyEvent)
						view = getAdapter(((KeyEvent) EventQueue.getCurrentEvent()).getComponent());
					WorkspacePropertiesDialog properties = WorkspacePropertiesDialog.make(this, view instanceof Adapter ? (Adapter) view : null);
					properties.init();
					properties.run();
					break;
				case WorkspaceActions.Action.WORKSPACE_GALLERY:
					new WorkspaceGalleryDialog(frame(), this).run();
					break;
				case WorkspaceActions.Action.WORKSPACE_SWITCHING:
					new WorkspaceSwitchingDialog(frame()).run();
					break;
				case WorkspaceActions.Action.TRACE_OPTIONS:
					TraceOptionsDialog.run(frame());
					break;
				case WorkspaceActions.Action.RESOLVE_TEXT:
					ActionAdapter resolve = (ActionAdapter) ev.getSource();
					resolve.setSelected(!resolve.isSelected());
					Bundle.setResolveText(resolve.isSelected());
					break;
				case WorkspaceActions.Action.MUTE_SOUND:
					ActionAdapter mute = (ActionAdapter) ev.getSource();
					SoundManager.setMuted(keepToggle("-19004", mute));
					mute.setResourceGroup(new ResourceGroup(mute.isSelected() ? "SOUND_MUTED" : "MUTE_SOUND"));
					break;
				case WorkspaceActions.Action.HOME_WORKSPACE:
					Object home = Workplace.getWorkplace().getProperty("-10106");
					if (home instanceof PBased) {
						PBased h = (PBased) home;
						// The home record's fields map back to openHomeWorkspace's arguments as
						// homeRecord wrote them.
						Workplace.getWorkplace().openHomeWorkspace(nav, (String) h.getProperty("-5001"), (String) h.getProperty("-1021A"),
							(String) h.getProperty("-1020"), (String) h.getProperty("-2400"), (String) h.getProperty("-10105"));
					}
					break;
				case WorkspaceActions.Action.SHOW_NAVIGATOR:
					if (navigatorHidden)
						restoreNavigator();
					else
						hideNavigator();
					break;
				case WorkspaceActions.Action.TOOLBAR:
					((FrameAdapter) parentContainer).showToolBar(keepToggle("-19000", (ActionAdapter) ev.getSource()));
					break;
				case WorkspaceActions.Action.SPLIT_PANE_TOOLBAR:
					boolean viewToolBars = keepToggle("-19002", (ActionAdapter) ev.getSource());
					if (rootAdapter != null)
						rootAdapter.showToolBar(viewToolBars); // the splitters' views, recursively
					break;
				case WorkspaceActions.Action.STATUS_BAR:
					parentContainer.showStatusBar(keepToggle("-19001", (ActionAdapter) ev.getSource()));
					break;
				default:
					String topic = null;
					// An action listed twice would show its last topic.
					for (int i = 0; i < HELP_ACTIONS.length; i++)
						if (HELP_ACTIONS[i] == action)
							topic = HELP_IDS[i];
					if (topic != null)
						HelpManager.loadTopic(topic, null);
					else if (f.isTracing(classOf.Detail))
						f.print("Workspace " + getId() + " has no handling of action " + action);
			}
		f.exit();
	}

	private Container frame() {
		return (Container) parentContainer.getComponent();
	}

	/** The toggle flips; whether it is now on, kept with the workplace under the key for the next logon. */
	private boolean keepToggle(String key, ActionAdapter toggle) {
		// Each flip saves the whole workplace at once.
		toggle.setSelected(!toggle.isSelected());
		Workplace.getWorkplace().putProperty(key, toggle.isSelected());
		Workplace.getWorkplace().saveWorkplace(1, null);
		return toggle.isSelected();
	}

	//=========================== end ========================================

	/** Takes down what is shown; with all the navigator ends too and the workspace is not used again. */
	public void cleanup(boolean all) {
		Function f = unit.entry(entryOf.Public, "cleanup(boolean)");
		// The navigator is read before unload, for the cleanup with all.
		Navigator nav = getNavigator();
		unload();
		if (all) {
			if (nav != null)
				nav.cleanup();
			actionDispatcher.removeListener();
			actionDispatcher.clear();
			super.cleanup();
			if (appContext != null)
				appContext.detachObject(this);
		}
		f.exit();
	}
}
