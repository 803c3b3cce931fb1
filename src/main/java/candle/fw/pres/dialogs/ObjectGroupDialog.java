/*
 * Holds the group tree and a pool of edits per group, and saves those edits through each type's
 * helper class, which it calls by reflection. Branches of the tree load from ObjectGroupManager
 * the first time they expand; a node whose "-1048" is -1 has not loaded yet. The members tab is
 * one handler that is reused for each group: show() writes back the group it leaves, then loads
 * the pool of the group it opens. New groups stay in created until saved. Deleting a stored group
 * calls its helper at once and records it in removed, which later loads use to keep it out of the
 * tree.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.help.KfwHelpIds;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectGroup;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.AssignmentTreeAdapterRenderer;
import candle.fw.pres.adapters.ObjectGroupTreeAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AffinityHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

/**
 * The object group editor, a modal dialog: on the left the groups, under the group types the user
 * may see and their applications, with the actions the server gives group objects (create, create
 * another, remove) on a tool bar; on the right the members of the group selected and the groups it
 * is assigned to. Groups are stored through the helper of their type; new and changed ones are
 * saved by Apply or OK, each first checked by the helper (a group needs members).
 */
public class ObjectGroupDialog extends DialogAdapter implements TreeSelectionListener, TreeWillExpandListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = new Unit("ObjectGroupDialog", "candle.fw.pres.dialogs", "1.0");
	private static final Bundle bundle = KfwBundle.getBundle();
	private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	/** The key of the dialog in the action context of its group tree. */
	public static final String OBJECT_GROUP_DIALOG = "OBJECT_GROUP_DIALOG";

	/** Per group type: its helper, the permission to see its groups and the one to change them. */
	private static final String[][] TYPES = {
		{ "MANAGED_SYSTEM", "candle.fw.model.ObjectGroupHelperForManagedSystem", "KFW/MANSYSTEM/*/VIEW", "KFW/MANSYSTEM/*/MODIFY" },
		{ "SITUATION", "candle.fw.model.ObjectGroupHelperForSituation", "KFW/SITUATION/*/VIEW", "KFW/SITUATION/*/MODIFY" },
		{ "HISTORICAL_CONFIG", "candle.fw.model.ObjectGroupHelperForHistoricalConfig", "KFW/HISTORY/*/CONFIGURE", "KFW/HISTORY/*/CONFIGURE" } };

	/**
	 * The tree model: a hidden root with one node per group type; ObjectGroupManager adds the
	 * application nodes and groups under them as they load.
	 */
	private final PBasedTree groups = new PBasedTree();
	private final ObjectGroupTreeAdapter tree;
	/**
	 * One members handler serves every group; show() swaps its pool each time.
	 */
	private final ObjectGroupAssignmentPanelHandler members = new ObjectGroupAssignmentPanelHandler();
	/**
	 * Emptied and refilled with a new panel each time a group is shown.
	 */
	private final CPanel assignedTo = new CPanel();
	private final JLabel title = new JLabel(" ");
	/**
	 * Edit pools keyed by group id. A new group's trimmed name is also the id it is given and its
	 * key here. Pools survive switching between groups, and dirty() and save() walk all of them.
	 */
	private final Hashtable pools = new Hashtable();
	/**
	 * Pairs of id and type for stored groups deleted in this session.
	 */
	private final Array removed = new Array();
	/**
	 * New groups not yet saved; a later load of a matching application node adds them back into
	 * the tree.
	 */
	private final Array created = new Array();
	/**
	 * The group whose pool the members tab edits now, or null.
	 */
	private ObjectGroup shown;
	/**
	 * Set once a group is saved or a stored group is deleted.
	 */
	private boolean changeMade = false;

	/** The helper of the group type, or null. */
	public static String getModelHelper(String type)
	{
		// Column 1 of TYPES holds the helper's class name.
		return column(type, 1);
	}

	/** The permission to change groups of the type; null when none is needed. */
	public static String getModifyIsPermitted(String type)
	{
		// Column 3 of TYPES; an unknown type gives null, which show() treats as needing no
		// permission.
		return column(type, 3);
	}

	/**
	 * Returns the cell of the first row whose type matches; a null or unknown type gives null.
	 */
	private static String column(String type, int c)
	{
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i][0].equals(type))
				return TYPES[i][c];
		return null;
	}

	/** Puts the editor on the Edit menu of the workspace windows. */
	public static void addTool()
	{
		// The mnemonic comes from the bundle as a char code and the accelerator as a string.
		ActionAdapter tool = new ActionAdapter(null, WorkspaceActions.Action.ADMINISTER_GROUPS, new ResourceGroup("ADMINISTER_GROUPS"));
		tool.setEnabled(true);
		tool.putValue("-19006", Boolean.TRUE);
		tool.putValue("-19008", Boolean.TRUE);
		tool.putValue("-11030", Integer.valueOf(bundle.getMnemonic("ADMINISTER_GROUPS_MNEMONIC")));
		tool.putValue("-11040", bundle.getString("ADMINISTER_GROUPS_ACCEL"));
		WorkspaceActions.addAction(tool);
	}

	public ObjectGroupDialog(Container owner, String type, String id, Pair selections)
	{
		// With isGroup false the id never selects a group; only a type plus selections lead to a
		// new group.
		this(owner, type, id, false, selections);
	}

	/**
	 * Shows the editor until it is closed: for the group type given, else for all; with isGroup on
	 * the group of the id, else with selections on a new group holding them (a Pair of the property
	 * name and the objects).
	 */
	public ObjectGroupDialog(Container owner, String type, String id, boolean isGroup, Pair selections)
	{
		super(owner, bundle.getString("OBJECT_GROUP_EDITOR_TITLE"), true, 1 | 2 | 4 | 8, false);
		Function f = unit.entry(entryOf.Public, "ObjectGroupDialog(Container,String,String,boolean,Pair)");
		AffinityHelper.loadAffinityData();
		tree = new ObjectGroupTreeAdapter(new AssignmentTreeAdapterRenderer(KfwImageBundle.getBundle()), this);
		PBasedModel root = node("OBJECT_GROUPS", "ROOT_NODE", "OBJECT_GROUPS", null);
		groups.addNode(root);
		// A type gets a node only when it is the type asked for (or none was asked for), the user
		// holds its view permission (column 2), objects exist for its helper, and that helper has
		// a public addObjectGroup(ObjectGroup).
		for (int i = 0; i < TYPES.length; i++)
			if ((type == null || type.equals(TYPES[i][0])) && UserManager.getCurrentUser().isPermitted(TYPES[i][2])
				&& ObjectGroupManager.objectsExist(TYPES[i][1], null) && stores(TYPES[i][1]))
			{
				PBasedModel node = node(TYPES[i][0], "GROUP_TYPE_NODE", TYPES[i][0], TYPES[i][0]);
				node.putProperty("HAS_AFFINITY_NODES", Boolean.TRUE);
				groups.addEdge(root, node, null);
			}
		// The model is set only after every type node has been added.
		tree.setModel(groups);
		JTree view = (JTree)tree.getComponent();
		view.setRootVisible(false);
		view.addTreeSelectionListener(this);
		view.addTreeWillExpandListener(this);
		JPanel left = new JPanel(new BorderLayout());
		left.add((Component)tree.buildToolBar().getComponent(), BorderLayout.NORTH);
		left.add((Component)tree.getLayoutComponent(), BorderLayout.CENTER);
		// The members panel is wired by hand: the panel reference must be saved before
		// afterPanelBuilt, and the panel then takes the handler as its class handler.
		CPanel memberPanel = bundle.getPanel("panels/AssignmentPanel.ser", false);
		members.setDialog(this);
		members.savePanelReference(memberPanel);
		members.afterPanelBuilt();
		memberPanel.setClassHandler(members);
		members.setPropertyName("MEMBERS");
		members.setAllowsObjectAssignment(true);
		members.setHasAffinityNodes(true);
		assignedTo.setLayout(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(bundle.getString("MEMBERS_TITLE"), memberPanel);
		tabs.addTab(bundle.getString("ASSIGNED_TO"), assignedTo);
		JPanel right = new JPanel(new BorderLayout());
		right.add(title, BorderLayout.NORTH);
		right.add(tabs, BorderLayout.CENTER);
		getClientPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right), BorderLayout.CENTER);
		// Button 4 is Apply (see updateButtonPanel). It starts disabled until a pool is dirty or
		// new.
		getButtonPanel().setEnabled(4, false);
		tree.enableToolBarActionsRequested(null);
		// Gives the members tab an empty pool that is not kept in pools, so editing is off and
		// dirty() is unaffected.
		show(null);
		// Example: type "SITUATION" with selections and isGroup false makes a new group under the
		// first (and only) type node. If the name dialog is cancelled, shown stays null and no
		// selections are added.
		if (type != null && id != null && isGroup)
			show(new ObjectGroup(id, type, id));
		else if (type != null && selections != null && groups.childNodeCount(root) > 0)
			createGroup((PBasedModel)groups.childNodeAt(root, 0), false);
		// Pair.second must be a jgl Container; its objects go into the assigned list of whatever
		// group is shown.
		if (selections != null && shown != null)
			for (Enumeration e = ((com.objectspace.jgl.Container)selections.second).elements(); e.hasMoreElements();)
				members.omAssigned.add(e.nextElement());
		// Reports the selections to the members handler as a change, even when no group took them.
		if (selections != null)
			members.modelModified(true);
		getWindow().setSize(820, 560);
		getWindow().setLocationRelativeTo(owner);
		f.exit();
		// The trace entry ends before run(), which holds the constructor until the modal dialog
		// closes.
		run();
	}

	private static boolean stores(String helper)
	{
		try
		{
			// getMethod throws instead of returning null, so a class that is missing or has no
			// such method lands in the catch and gives false.
			return Class.forName(helper).getMethod("addObjectGroup", ObjectGroup.class) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The text is a bundle key. Only nodes given a type get OBJECT_GROUP_TYPE and "-1048" = -1,
	 * the "not loaded" mark that treeWillExpand looks for; the root gets neither.
	 */
	private static PBasedModel node(String id, String kind, String text, String type)
	{
		PBasedModel node = new PBasedModel(id, kind);
		node.putProperty("DISPLAY_NAME", bundle.getString(text));
		node.putProperty("-3000", "OBJECT_GROUP");
		if (type != null)
		{
			node.putProperty("OBJECT_GROUP_TYPE", type);
			node.putProperty("-1048", Integer.valueOf(-1));
		}
		return node;
	}

	//=========================== the groups =================================

	/** A group type or application opens: its groups are asked for once. */
	public void treeWillExpand(TreeExpansionEvent e)
	{
		Object node = e.getPath().getLastPathComponent();
		// A missing "-1048" defaults to 0, so only nodes marked -1 load. Example: a type node at
		// -1 is set to 0 below, so expanding it again loads nothing.
		if (!(node instanceof PBasedModel) || ((Number)((PBased)node).getProperty("-1048", Integer.valueOf(0))).intValue() >= 0)
			return;
		PBasedModel parent = (PBasedModel)node;
		String type = (String)parent.getProperty("OBJECT_GROUP_TYPE");
		parent.putProperty("-1048", Integer.valueOf(0));
		setBusy(true, false);
		// A type node loads all groups of its type; any other node loads the groups of the
		// application named by its "-1032".
		if ("GROUP_TYPE_NODE".equals(parent.getProperty("-1021")))
			ObjectGroupManager.addObjectGroupsForType(null, getModelHelper(type), type, null, false, groups, parent);
		else
			ObjectGroupManager.addObjectGroupsForAffinity(null, getModelHelper(type), type, (String)parent.getProperty("-1032"), false, groups, parent);
		// Groups deleted this session, matched on the pair of id and type, are taken out again
		// after the load.
		for (Enumeration n = groups.childNodes(parent); n != null && n.hasMoreElements();)
		{
			Object child = n.nextElement();
			if (child instanceof ObjectGroup && removed.contains(new Pair(((ObjectGroup)child).getId(), type)))
				groups.removeNode(child);
		}
		// Unsaved new groups whose "-1032" equals this node's are put back. A type node with no
		// "-1032" gets none.
		for (Enumeration n = created.elements(); n.hasMoreElements();)
		{
			ObjectGroup g = (ObjectGroup)n.nextElement();
			if (parent.getProperty("-1032") != null && parent.getProperty("-1032").equals(g.getProperty("-1032")) && !groups.contains(g))
				groups.addEdge(parent, g, null);
		}
		setBusy(false, false);
	}

	public void treeWillCollapse(TreeExpansionEvent e)
	{
	}

	/** The group chosen is shown; the tool bar offers what the server enables for the choice. */
	public void valueChanged(TreeSelectionEvent e)
	{
		// The selection path is null when the selection is cleared. The cursored object decides
		// what the tool bar enables.
		TreePath path = ((JTree)tree.getComponent()).getSelectionPath();
		Object node = path == null ? null : path.getLastPathComponent();
		tree.setCursoredObject(node);
		tree.enableToolBarActionsRequested(null);
		// Picking a type or application node keeps the current group shown.
		if (node instanceof ObjectGroup && node != shown)
			show((ObjectGroup)node);
	}

	/** Shows the group as edited, else as its helper has it; null shows none. */
	private void show(ObjectGroup group)
	{
		Function f = unit.entry(entryOf.Private, "show(ObjectGroup)");
		// Must run while shown is still the old group, so its edits reach the old pool before the
		// members tab switches.
		updateModelFromClient();
		String type = group == null ? null : group.getGroupType();
		PBasedPanelDataPool pool = group == null ? null : (PBasedPanelDataPool)pools.get(group.getId());
		if (group != null && pool == null)
		{
			// Loaded only the first time: the helper's stored copy when it has one, otherwise the
			// group object itself. It is then cached so later visits keep the edits.
			ObjectGroup stored = ObjectGroupManager.getObjectGroup(getModelHelper(type), group);
			pool = pool(stored != null ? stored : group, type);
			pools.put(group.getId(), pool);
		}
		if (pool == null)
			pool = new PBasedPanelDataPool("", "OBJECT_GROUP");
		shown = group;
		title.setText(group == null ? " " : bundle.getString("GROUP_NAME_TEXT") + " " + pool.getInitialValue("-1022"));
		members.setObjectType(type);
		members.setModelHelper(getModelHelper(type));
		// Editing needs a group and either no permission for its type or the user holding it.
		members.setModifyPermitted(group != null && (getModifyIsPermitted(type) == null
			|| UserManager.getCurrentUser().isPermitted(getModifyIsPermitted(type))));
		// Cleared before setData and panelActivated so the members panel fills from the new pool.
		members.populated = false;
		members.setData(pool);
		members.panelActivated();
		CPanel groupsOf = new CPanel();
		ObjectGroupShowGroupsPanelHandler handler = new ObjectGroupShowGroupsPanelHandler();
		handler.savePanelReference(groupsOf);
		handler.afterPanelBuilt();
		handler.setData(pool);
		assignedTo.removeAll();
		assignedTo.add(groupsOf, BorderLayout.CENTER);
		assignedTo.revalidate();
		// Apply reflects every pool, not only the group now shown.
		updateButtonPanel(dirty());
		f.exit();
	}

	/** The pool of a group: its id and type, name, description and members (as models), the groups it is in. */
	private static PBasedPanelDataPool pool(ObjectGroup group, String type)
	{
		// Every value is set as initial and then copied to current, so the pool is not dirty until
		// it is edited.
		PBasedPanelDataPool pool = new PBasedPanelDataPool(group.getId(), type);
		pool.setInitialValue("OBJECT_GROUP_TYPE", type);
		pool.setInitialValue("-1022", AssignmentPanelHandler.name(group));
		pool.setInitialValue("-1023", group.getDescription() == null ? "" : group.getDescription());
		pool.setInitialValue("-1032", group.getProperty("-1032"));
		Array models = new Array();
		Object list = group.getProperty("MEMBERS");
		// MEMBERS that is not a jgl Container leaves the enumeration null, and the group shows
		// with no members.
		for (Enumeration e = list instanceof com.objectspace.jgl.Container ? ((com.objectspace.jgl.Container)list).elements() : null; e != null && e.hasMoreElements();)
		{
			PBased m = (PBased)e.nextElement();
			String id = (String)m.getProperty("-1020");
			if (id == null || id.length() == 0)
				continue;
			// Members without an id are skipped. The kind defaults to the group type, and the
			// shown name falls back to "-1022" and then to the id.
			PBasedModel model = new PBasedModel(id, (String)m.getProperty("-1021", type));
			model.putProperty("DISPLAY_NAME", m.getProperty("DISPLAY_NAME", m.getProperty("-1022", id)));
			if (m.getProperty("-1032") != null)
				model.putProperty("-1032", m.getProperty("-1032"));
			models.add(model);
		}
		pool.setInitialValue("MEMBERS", models);
		pool.setInitialValue("ASSIGNED_TO", group.getProperty("ASSIGNED_TO"));
		pool.setCurrentValuesFromInitial();
		return pool;
	}

	/**
	 * Adds, below the node of the tree, the objects (else the groups) of the helper for the group
	 * type or application, those assigned left out; on its own thread from the event thread.
	 */
	protected void addObjects(final OrderedModel assigned, final boolean objects, final TreeAdapter adapter,
		final PBasedTree model, final Array expanded, final String helper, final String groupType, final String affinity,
		final boolean showChildless, final MutablePBased node, final String nodeType)
	{
		Runnable fill = new Runnable()
		{
			public void run()
			{
				// Four cases: objects or groups, by application or by type. Example: objects false
				// on an "AFFINITY_TYPE_NODE" calls addObjectGroupsForAffinity.
				boolean app = "AFFINITY_TYPE_NODE".equals(nodeType);
				if (objects && app)
					ObjectGroupManager.addObjectsForAffinity(assigned, helper, affinity, null, null, showChildless, model, (PBasedModel)node);
				else if (objects)
					ObjectGroupManager.addObjectsForType(assigned, helper, null, null, showChildless, model, (PBasedModel)node);
				else if (app)
					ObjectGroupManager.addObjectGroupsForAffinity(assigned, helper, groupType, affinity, showChildless, model, (PBasedModel)node);
				else
					ObjectGroupManager.addObjectGroupsForType(assigned, helper, groupType, affinity, showChildless, model, (PBasedModel)node);
				// Changes to the Swing tree are posted back to the event thread. Busy ends there,
				// and the assignment buttons are refreshed.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						adapter.setModel(model);
						adapter.expandObjects(expanded);
						members.removeFromAvailableModel();
						setBusy(false, true);
					}
				});
			}
		};
		// From the event thread the load runs on a new thread so the dialog keeps painting; from
		// any other thread it runs inline.
		if (SwingUtilities.isEventDispatchThread())
			new Thread(fill, "ObjectGroupDialog.addObjects").start();
		else
			fill.run();
	}

	//=========================== the actions ================================

	/**
	 * A new group below the application or group type chosen (another: beside the group chosen,
	 * with its members), named in the new group dialog; saved by Apply or OK.
	 */
	public void createGroup(PBasedModel at, boolean another)
	{
		Function f = unit.entry(entryOf.Public, "createGroup(PBasedModel,boolean)");
		String type = (String)at.getProperty("OBJECT_GROUP_TYPE");
		// For a chosen group, the new one goes beside it under its parent; otherwise it goes under
		// the chosen node.
		PBasedModel parent = at instanceof ObjectGroup ? (PBasedModel)groups.getParentNode(at) : at;
		PBasedPanelDataPool data = new PBasedPanelDataPool("", type);
		data.setInitialValue("OBJECT_GROUP_TYPE", type);
		// "Another" pre-fills the name with the chosen group's name; the new group dialog edits
		// the data.
		data.setInitialValue("-1022", another ? AssignmentPanelHandler.name(at) : "");
		ObjectGroupNewDialog dialog = new ObjectGroupNewDialog((Container)getComponent(), another, data, false);
		dialog.run();
		if (dialog.okPressed())
		{
			String name = ((String)data.getCurrentValue("-1022")).trim();
			ObjectGroup group = new ObjectGroup(name, type, name);
			// The new group takes its parent's "-1032", so a later load of that application node
			// puts it back.
			Object systems = parent == null ? null : parent.getProperty("-1032");
			if (systems != null)
				group.putProperty("-1032", systems);
			if (another)
			{
				// The chosen group's edits are written back first, so the copy gets its members as
				// they are now shown.
				updateModelFromClient();
				group.putProperty("MEMBERS", ((PBasedPanelDataPool)pools.get(((ObjectGroup)at).getId())).getCurrentValue("MEMBERS"));
			}
			PBasedPanelDataPool pool = pool(group, type);
			// IS_NEW makes save() call addObjectGroup and keeps dirty() true until that save.
			pool.setInitialValue("IS_NEW", Boolean.TRUE);
			pools.put(name, pool);
			created.add(group);
			if (parent != null)
			{
				groups.addEdge(parent, group, null);
				// The tree is refreshed and the parent expanded before the new group is selected.
				// show() then makes it the edited group even when it has no parent.
				tree.setModel(groups, true);
				tree.expandObject(parent);
				tree.selectObject(group, false);
			}
			show(group);
		}
		f.exit();
	}

	public void removeGroup(Object[] selected, boolean confirm)
	{
		// Skips anything that is not a group and stops at the first group left in place, whether
		// cancelled or refused by its helper.
		for (int i = 0; i < selected.length; i++)
			if (selected[i] instanceof ObjectGroup && !removeGroup((ObjectGroup)selected[i], confirm, true))
				break;
	}

	/** Deletes the group, after the user confirms when asked; false when not. */
	public boolean removeGroup(ObjectGroup group, boolean confirm, boolean fromTree)
	{
		Function f = unit.entry(entryOf.Public, "removeGroup(ObjectGroup,boolean,boolean)");
		if (confirm && JOptionPane.showConfirmDialog((Component)getComponent(), AssignmentPanelHandler.name(group), bundle.getString("OBJECT_GROUP_REMOVE"),
			JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return f.exitFunction(false);
		// An unsaved group is only dropped here. A stored one is deleted through its helper at
		// once, and anything but Boolean.TRUE (null included, from a failed call) keeps it.
		boolean isNew = created.contains(group);
		if (!isNew && !Boolean.TRUE.equals(invoke(getModelHelper(group.getGroupType()), "removeObjectGroup", group)))
			return f.exitFunction(false);
		created.remove(group);
		pools.remove(group.getId());
		if (!isNew)
		{
			// Recorded so a later load hides it and callers can read it through getRemovedList.
			removed.add(new Pair(group.getId(), group.getGroupType()));
			changeMade = true;
		}
		if (fromTree && groups.contains(group))
			groups.removeNode(group);
		tree.setModel(groups, true);
		// Removing the group being shown clears the members tab.
		if (group.equals(shown))
			show(null);
		return f.exitFunction(true);
	}

	/** Runs the action of the id (from the server) on the members of each group chosen. */
	public void doGroupAction(String actionID, Object[] selected)
	{
		for (int i = 0; i < selected.length; i++)
			if (selected[i] instanceof ObjectGroup)
				doGroupAction(actionID, (ObjectGroup)selected[i]);
	}

	public void doGroupAction(String actionID, ObjectGroup group)
	{
		Function f = unit.entry(entryOf.Public, "doGroupAction(String,ObjectGroup)");
		// Runs on the members the helper has stored, not on unsaved edits; an unsaved group
		// usually has none and only traces.
		ObjectGroup stored = ObjectGroupManager.getObjectGroup(getModelHelper(group.getGroupType()), group);
		Object list = stored == null ? null : stored.getProperty("MEMBERS");
		if (list instanceof Array && ObjectTypeMgr.getAction(actionID) != null)
		{
			Object[] targets = new Object[((Array)list).size()];
			((Array)list).copyTo(targets);
			ObjectTypeMgr.executeAction(tree.getActionContext(), ObjectTypeMgr.getAction(actionID), targets);
		}
		else if (f.isTracing(classOf.Detail))
			f.print("No action " + actionID + " for the members of " + group.getId());
		f.exit();
	}

	private static Object invoke(String helper, String method, Object argument)
	{
		try
		{
			// Methods whose names start with "isValid" take a pool; all others take a group. Each
			// is a static method on the helper.
			Class type = method.startsWith("isValid") ? PBasedPanelDataPool.class : ObjectGroup.class;
			return Class.forName(helper).getMethod(method, type).invoke(null, argument);
		}
		catch (Exception e)
		{
			// Any reflection or helper failure returns null, which every caller treats as failure.
			return null;
		}
	}

	//=========================== the dialog =================================

	/** Reads the members shown back into their group's pool. */
	public void updateModelFromClient()
	{
		// Nothing is written back when no group is shown or the handler has no pool.
		if (shown != null && members.dataPool != null)
			members.getData();
	}

	/** Apply is enabled while there are changes to save. */
	public void updateButtonPanel(boolean changed)
	{
		// Passing true forces Apply on; passing false leaves it to the pools.
		getButtonPanel().setEnabled(4, changed || dirty());
	}

	private boolean dirty()
	{
		for (Enumeration e = pools.elements(); e.hasMoreElements();)
		{
			PBasedPanelDataPool pool = (PBasedPanelDataPool)e.nextElement();
			// Example: after a save, IS_NEW is gone and the baseline equals the current values, so
			// the pool no longer counts.
			if (pool.isDirty() || pool.getInitialValue("IS_NEW") != null)
				return true;
		}
		return false;
	}

	public void setBusy(boolean busy, boolean refreshProperties)
	{
		// Shows or clears a busy cursor over the client pane; refreshProperties also refreshes the
		// assignment buttons once busy ends.
		UIFeedbackMgr.setForegroundBusy(getClientPane(), busy, true, false);
		if (!busy && refreshProperties)
			members.setAssignmentButtons();
	}

	/** Saves the new and changed groups, each checked by its helper first; false when one fails. */
	private boolean save()
	{
		Function f = unit.entry(entryOf.Private, "save()");
		updateModelFromClient();
		// Hashtable order is unspecified. The first failure returns at once, so groups saved
		// before it stay saved and the rest stay pending.
		for (Enumeration e = pools.elements(); e.hasMoreElements();)
		{
			PBasedPanelDataPool pool = (PBasedPanelDataPool)e.nextElement();
			boolean isNew = pool.getInitialValue("IS_NEW") != null;
			if (!isNew && !pool.isDirty())
				continue;
			String type = (String)pool.getInitialValue("OBJECT_GROUP_TYPE"), helper = getModelHelper(type);
			String id = (String)pool.getProperty("-1020");
			// On a failed check the message is the id and the "-2102" text of the pool's "-2101b"
			// error, when one is present.
			if (!Boolean.TRUE.equals(invoke(helper, "isValid", pool)))
			{
				PBased error = (PBased)pool.getInitialValue("-2101b");
				JOptionPane.showMessageDialog((Component)getComponent(), id + ": " + (error == null ? "" : error.getProperty("-2102")),
					error == null ? "" : (String)error.getProperty("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
				return f.exitFunction(false);
			}
			// The group is rebuilt from current values: members go into an OrderedSet, and "-1032"
			// is kept from the initial value.
			ObjectGroup group = new ObjectGroup(id, type, (String)pool.getCurrentValue("-1022"));
			group.setDescription((String)pool.getCurrentValue("-1023"));
			OrderedSet list = new OrderedSet();
			for (Enumeration m = ((com.objectspace.jgl.Container)pool.getCurrentValue("MEMBERS")).elements(); m.hasMoreElements();)
				list.add(m.nextElement());
			group.putProperty("MEMBERS", list);
			if (pool.getInitialValue("-1032") != null)
				group.putProperty("-1032", pool.getInitialValue("-1032"));
			// Add for new groups, update otherwise. Null or FALSE stops the save; any other result
			// counts as success.
			Object done = invoke(helper, isNew ? "addObjectGroup" : "updateObjectGroup", group);
			if (done == null || Boolean.FALSE.equals(done))
				return f.exitFunction(false);
			pool.removeProperty("IS_NEW");
			// The saved values become the pool's baseline, so isDirty() turns false.
			pool.setInitialValuesFromCurrent();
			created.remove(group);
			changeMade = true;
		}
		// Apply is recomputed from the pools once all saves succeed.
		updateButtonPanel(false);
		return f.exitFunction(true);
	}

	public void editApply(EditEvent e)
	{
		save();
	}

	public void editOK(EditEvent e)
	{
		// A failed save keeps the dialog open with the edits in place.
		if (save())
			editCancel(e);
	}

	public void editCancel(EditEvent e)
	{
		end();
		close();
	}

	public void editHelp(EditEvent e)
	{
		HelpManager.loadTopic(KfwHelpIds.DIALOG_OBJECT_GROUP_EDITOR, null);
	}

	/** Whether a group was saved or deleted. */
	public boolean changesWereMade()
	{
		return changeMade;
	}

	/** The groups deleted, as pairs of id and group type. */
	public Array getRemovedList()
	{
		// The live list is returned, not a copy.
		return removed;
	}
}
