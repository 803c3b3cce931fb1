/*
 * Administers users and user groups through two tables over UserManager's arrays and a set of tabs
 * about the selected entry; a group is any id that starts with "*". Selecting a row calls show,
 * which first runs collect to read the member and view tabs back into the user shown before, then
 * loads the new user, preferring its unsaved copy in edited. show refreshes the permission grid
 * and the application boxes and builds a fresh data pool for the panel handlers. Edits pile up in
 * edited, keyed by user id, until save sends each one with UserManager.putUser; users the server
 * refuses stay there for a later Apply.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.help.KfwHelpIds;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WorkspaceActions;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Administers the users and user groups: their tables, with buttons to create, create another,
 * modify and remove one, and, for the one selected, tabs of its permissions (by object, with those
 * its groups give shown but fixed), applications, navigator views and groups (a group: members).
 * Changes are kept per user until Apply or OK saves them; without the user modify permission all is
 * shown read only.
 */
public class UserAdministrationDialog extends DialogAdapter
	implements ActionListener, ListSelectionListener, ChangeListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = new Unit("UserAdministrationDialog", "candle.fw.pres.dialogs", "1.0");
	private static final Bundle bundle = KfwBundle.getBundle();
	/**
	 * This id's remove button is always disabled, and its id column shows a bundle string instead
	 * of the id.
	 */
	private static final String DEFAULT_USER = "_ USER _";
	/**
	 * Index 0 is the id. create and modify copy only indexes 1 to 3 from the data pool, because
	 * the id is handled on its own.
	 */
	private static final String[] COLUMNS = { "-12000", "-1022", "-12003", "-1023" };
	/**
	 * The row is the table type: 0 for users, 1 for groups. UserTableModel picks the row by its
	 * type.
	 */
	private static final String[][] TITLES = { { "KFWc0108", "KFWc0109", "KFWc0109a", "KFWc0110" },
		{ "PANEL_UADM_GROUPCOL_TITLE", "PANEL_UADM_GROUPNAME_TITLE", "KFWc0109a", "KFWc0110" } };
	/**
	 * The row follows the same type rule as TITLES. The column index matches the buttons array and
	 * the order actionPerformed tests: create, create another, modify, remove.
	 */
	private static final String[][] BUTTONS = { { "KFWc0105", "KFWc0106", "KFWc0122", "KFWc0107" },
		{ "NEW_GROUP", "ANOTHER_GROUP", "MODIFY_GROUP", "REMOVE_GROUP" } };

	/**
	 * Read once, when the dialog is built; a permission change while the dialog is open is not
	 * seen.
	 */
	private final boolean canModify = UserManager.getCurrentUser().isPermitted("KFW/USER/*/MODIFY");
	private final JTabbedPane tables = new JTabbedPane();
	private final JTabbedPane tabs = new JTabbedPane();
	private final JTable[] table = new JTable[2];
	/**
	 * The index is the table type, which is also the tab index in tables and the argument to
	 * UserManager.getArrayForTable.
	 */
	private final UserTableModel[] rows = { new UserTableModel(0), new UserTableModel(1) };
	private final JButton[] buttons = new JButton[4];
	private final PermissionModel permissions = new PermissionModel();
	private final JTable granted = new JTable(permissions);
	private final JPanel applications = new JPanel(new GridLayout(0, 1));
	/**
	 * Maps user id to the User holding unsaved changes. show and UserTableModel read from it, so
	 * the tables and tabs show pending values. save drops an entry once the server accepts it, and
	 * remove drops it as well.
	 */
	private final Hashtable edited = new Hashtable();
	private final UserAssignedObjectsPanelHandler memberHandler = new UserAssignedObjectsPanelHandler();
	private CPanel members;
	private CPanel views;
	private User user;
	/**
	 * Replaced on every show. collect asks it what changed, so it must always belong to the user
	 * currently shown.
	 */
	private PBasedPanelDataPool pool;
	/**
	 * Starts at -1, so the first tab change sends no deactivation.
	 */
	private int lastTab = -1;

	/** Puts the dialog on the Edit menu of the workspace windows. */
	public static void addTool()
	{
		ActionAdapter tool = new ActionAdapter(null, WorkspaceActions.Action.ADMINISTER_USERS, new ResourceGroup("KFWaa010"));
		tool.setEnabled(true);
		tool.putValue("-19006", Boolean.TRUE);
		tool.putValue("-19008", Boolean.TRUE);
		tool.putValue("-11030", Integer.valueOf(bundle.getMnemonic("KFWs0006")));
		tool.putValue("-11040", bundle.getString("KFWs0006a"));
		WorkspaceActions.addAction(tool);
	}

	public UserAdministrationDialog(java.awt.Container owner)
	{
		super(owner, bundle.getString("KFWc0100"), false, 1 | 2 | 4 | 8, true);
		Function f = unit.entry(entryOf.Public, "UserAdministrationDialog(Container)");
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < buttons.length; i++)
		{
			tools.add(buttons[i] = new JButton(bundle.getString(BUTTONS[0][i])));
			buttons[i].addActionListener(this);
		}
		// i = 0 builds the user table, i = 1 the group table; the tab order in tables follows the
		// same indexes.
		for (int i = 0; i < 2; i++)
		{
			table[i] = new JTable(rows[i]);
			table[i].getSelectionModel().addListSelectionListener(this);
			tables.addTab(bundle.getString(i == 0 ? "KFWc0101" : "USERGROUPS"), new JScrollPane(table[i]));
		}
		// Only the user table is limited to single selection. selectedId reads getSelectedRow,
		// which is the first selected row in either table.
		table[0].getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tables.addChangeListener(this);
		final TableCellRenderer check = granted.getDefaultRenderer(Boolean.class);
		// A null cell means the realm, object and permission combination is unknown, and it is
		// drawn as blank text. Other cells use the normal check box, disabled where the model
		// forbids editing, with a tooltip when a group grants the permission.
		granted.setDefaultRenderer(Boolean.class, new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c)
			{
				if (v == null)
					return t.getDefaultRenderer(String.class).getTableCellRendererComponent(t, "", s, f, r, c);
				JComponent box = (JComponent)check.getTableCellRendererComponent(t, v, s, f, r, c);
				box.setEnabled(permissions.isCellEditable(r, c));
				box.setToolTipText(permissions.byGroup(r, c) ? bundle.getString("GROUP_CONTRIBUTION") : null);
				return box;
			}
		});
		tabs.addTab(bundle.getString("KFWc0104"), new JScrollPane(granted));
		tabs.addTab(bundle.getString("KFWc0104b"), new JScrollPane(applications));
		views = bundle.getPanel("panels/NavigatorViewsPanel.ser", false);
		// The views tab is added only when the panel loaded and has a handler; the same test
		// guards every later use of views.
		if (views != null && views.getClassHandler() != null)
			tabs.addTab(bundle.getString("KFWc0104a"), views);
		members = bundle.getPanel("panels/AssignmentListPanel.ser", false);
		memberHandler.setDialog(this);
		memberHandler.savePanelReference(members);
		memberHandler.afterPanelBuilt();
		members.setClassHandler(memberHandler);
		memberHandler.setObjectType("USER");
		memberHandler.setModelHelper("candle.fw.model.ObjectGroupHelperForUser");
		tabs.addTab(bundle.getString("PANEL_MEMBERS_OF_TITLE"), members);
		tabs.addChangeListener(this);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tables, tabs);
		split.setResizeWeight(0.4);
		getClientPane().add(tools, BorderLayout.NORTH);
		getClientPane().add(split, BorderLayout.CENTER);
		UserManager.requestUsers();
		// Called after requestUsers. refresh selects the first row of the current tab, and the
		// selection event reaches show through valueChanged.
		refresh(null);
		getWindow().setSize(760, 620);
		f.exit();
	}

	/** The tables anew from the server, the user of the id (else the first) selected. */
	private void refresh(String select)
	{
		// An id with a leading "*" picks the group table and any other id the user table, so
		// "*ops" gives 1 and "jsmith" gives 0; null keeps the tab that is showing.
		int type = select != null && select.startsWith("*") ? 1 : select != null ? 0 : tables.getSelectedIndex();
		rows[0].fireTableDataChanged();
		rows[1].fireTableDataChanged();
		// If this changes the tab, stateChanged runs a nested refresh(null) that selects row 0.
		// The selection made below runs afterwards and wins.
		tables.setSelectedIndex(type);
		Array users = UserManager.getArrayForTable(type);
		int row = 0;
		// Row stays 0 when no id matches, including when select is null. With duplicate ids the
		// last match wins.
		for (int i = 0; users != null && i < users.size(); i++)
			if (((User)users.at(i)).getUserId().equals(select))
				row = i;
		// An empty table fires no selection event, so the tabs are cleared here directly through
		// show(null).
		if (users != null && users.size() > 0)
			table[type].setRowSelectionInterval(row, row);
		else
			show(null);
	}

	private String selectedId()
	{
		int type = tables.getSelectedIndex(), row = table[type].getSelectedRow();
		Array users = UserManager.getArrayForTable(type);
		// Returns null when no row is selected or the row is past the end of a list that has
		// shrunk.
		return row < 0 || users == null || row >= users.size() ? null : ((User)users.at(row)).getUserId();
	}

	/** Shows the user in the tabs: as edited, else as the server has it. */
	private void show(String id)
	{
		Function f = unit.entry(entryOf.Private, "show(String)");
		// Must run before the pool and user are replaced below; otherwise edits made on the member
		// and view tabs for the previous user would be lost.
		collect();
		user = id == null ? null : edited.containsKey(id) ? (User)edited.get(id) : UserManager.getUser(id, true, true);
		boolean group = id != null && id.startsWith("*"), memberTab = tabs.getSelectedComponent() == members;
		for (int i = 0; i < buttons.length; i++)
		{
			// The group labels are used when the shown id is a group, or when nothing is selected
			// while the group table is showing.
			buttons[i].setText(bundle.getString(BUTTONS[group || id == null && tables.getSelectedIndex() == 1 ? 1 : 0][i]));
			// Create only needs canModify. The other buttons also need a shown user, and remove
			// stays off for DEFAULT_USER; for example, DEFAULT_USER selected enables buttons 0, 1
			// and 2.
			buttons[i].setEnabled(canModify && (i == 0 || user != null && !(i == 3 && DEFAULT_USER.equals(id))));
		}
		// known is built only on the first call, so this mostly resets the columns and rows for
		// the new user.
		permissions.fireTableStructureChanged();
		// A structure change rebuilds the columns and loses their widths, so the width is set
		// again on every show.
		granted.getColumnModel().getColumn(0).setPreferredWidth(180);
		showApplications();
		pool = new PBasedPanelDataPool(id == null ? "" : id, "USER");
		pool.setInitialValue("-1036", Boolean.valueOf(canModify && user != null));
		pool.setInitialValue("IS_ACTIVATED", Boolean.valueOf(memberTab));
		pool.setInitialValue("SELECTED_USERID", id);
		pool.setInitialValue("USER_DIALOG_TABLE_TYPE", Integer.valueOf(group ? 1 : 0));
		pool.setInitialValue("-12107", user == null ? new Array() : new Array(user.getAssignedUserViews()));
		pool.setInitialValue("-12107a", user == null ? null : user.getProperty("-12107a"));
		// A group edits its MEMBERS and may take both objects and groups; a user edits its
		// MEMBERS_OF and may take groups only.
		memberHandler.setPropertyName(group ? "MEMBERS" : "MEMBERS_OF");
		memberHandler.setAllowsObjectAssignment(group);
		memberHandler.setAllowsGroupAssignment(true);
		pool.setInitialValue(group ? "MEMBERS" : "MEMBERS_OF", models(user == null ? null : group ? user.getMembersList() : user.getMembersOfList()));
		pool.setCurrentValuesFromInitial();
		tabs.setTitleAt(tabs.indexOfComponent(members), bundle.getString(group ? "PANEL_MEMBERS_TITLE" : "PANEL_MEMBERS_OF_TITLE"));
		((javax.swing.JLabel)members.getComponent("LABEL_ASSIGNED")).setText(bundle.getString(group ? "ASSIGNED_MEMBERS" : "ASSIGNED_MEMBERS_OF"));
		((javax.swing.JLabel)members.getComponent("LABEL_AVAILABLE")).setText(bundle.getString(group ? "AVAILABLE_MEMBERS" : "AVAILABLE_MEMBERS_OF"));
		if (!memberTab)
			memberHandler.populated = false;
		memberHandler.setData(pool);
		if (views != null && views.getClassHandler() != null)
			views.getClassHandler().setData(pool);
		f.exit();
	}

	/** The ids as the models the user helper lists: groups and users. */
	private static Array models(String[] ids)
	{
		Array models = new Array();
		for (int i = 0; ids != null && i < ids.length; i++)
			models.add(ids[i].startsWith("*") ? new ObjectGroup(ids[i], "OBJECT_GROUP") : model(ids[i]));
		return models;
	}

	private static PBasedModel model(String id)
	{
		PBasedModel m = new PBasedModel(id, "USER");
		m.putProperty("DISPLAY_NAME", id);
		return m;
	}

	/** Reads the member and view tabs back into the user shown; a change puts it among the edited. */
	private void collect()
	{
		// Nothing to read before the first user is shown, or after remove has cleared user.
		if (user == null || pool == null)
			return;
		// Pulls the panels' current values into the pool before isModified is asked below.
		memberHandler.getData();
		if (views != null && views.getClassHandler() != null)
			views.getClassHandler().getData();
		boolean group = user.getUserId().startsWith("*");
		String key = group ? "MEMBERS" : "MEMBERS_OF";
		if (pool.isModified(key))
		{
			Array ids = new Array();
			// Each assigned model is turned back into its "-1020" id. The list goes to "-12109"
			// for a group and to "-12110" for a user.
			for (Enumeration e = ((Container)pool.getCurrentValue(key)).elements(); e.hasMoreElements();)
				ids.add(((PBased)e.nextElement()).getProperty("-1020"));
			String[] list = new String[ids.size()];
			ids.copyTo(list);
			user.putProperty(group ? "-12109" : "-12110", list);
			edited(user);
		}
		if (pool.isModified("-12107"))
		{
			user.putProperty("-12107", pool.getCurrentValue("-12107"));
			edited(user);
		}
	}

	private void edited(User u)
	{
		// Keyed by id, so repeated edits keep one entry, holding the same User object that was
		// changed.
		edited.put(u.getUserId(), u);
	}

	/**
	 * The groups the user is given on the members tab, as they stand, give it their permissions:
	 * shown as its group permissions until saved.
	 */
	public void doTemporaryMembership()
	{
		Function f = unit.entry(entryOf.Public, "doTemporaryMembership()");
		// Runs collect first, so the member tab's current choice has been written to the user
		// before its groups are read.
		collect();
		if (user != null && !user.getUserId().startsWith("*"))
		{
			PropertySet fromGroups = new PropertySet();
			String[] groups = user.getMembersOfList();
			for (int i = 0; i < groups.length; i++)
			{
				User g = UserManager.getUser(groups[i], true, true);
				// p = 0 reads a group's "-2012" set and p = 1 its "-2012a" set. Only TRUE entries
				// are kept, so the result is the union: if group A grants X and group B grants Y,
				// the result holds X and Y.
				for (int p = 0; g != null && p < 2; p++)
				{
					PropertySet granted = (PropertySet)g.getProperty(p == 0 ? "-2012" : "-2012a");
					for (Enumeration e = granted == null ? null : granted.propertyNames(); e != null && e.hasMoreElements();)
					{
						String key = (String)e.nextElement();
						if (Boolean.TRUE.equals(granted.getProperty(key)))
							fromGroups.putProperty(key, Boolean.TRUE);
					}
				}
			}
			// Replaces the user's earlier group set rather than merging with it. The user is not
			// put into edited here.
			user.setGroupPermissions(fromGroups);
			permissions.fireTableDataChanged();
		}
		f.exit();
	}

	public void setBusy(boolean busy)
	{
		UIFeedbackMgr.setForegroundBusy(getClientPane(), busy, true, false);
	}

	//=========================== applications ===============================

	private void showApplications()
	{
		applications.removeAll();
		AffinityHelper.loadAffinityData();
		Array apps = new Array();
		// The global affinity always comes first, then the installed applications. In each Pair,
		// first is the label and second is the value matched against the allowed list.
		apps.add(new Pair(bundle.getString("KFWs0010b"), Affinity.globalAffinity().toString()));
		Array installed = AffinityHelper.getInstalledApplicationMap();
		for (Enumeration e = installed == null ? null : installed.elements(); e != null && e.hasMoreElements();)
			apps.add(e.nextElement());
		// With no user shown, no boxes are added and the tab stays empty.
		for (Enumeration e = apps.elements(); user != null && e.hasMoreElements();)
		{
			final Pair app = (Pair)e.nextElement();
			final JCheckBox box = new JCheckBox(String.valueOf(app.first), user.getAllowedApplications().contains(app.second));
			box.setEnabled(canModify);
			box.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Removes the value and then adds it back only when the box is ticked, so the
					// list never holds it twice.
					Array allowed = new Array(user.getAllowedApplications());
					allowed.remove(app.second);
					if (box.isSelected())
						allowed.add(app.second);
					user.putProperty("-1032", allowed);
					edited(user);
				}
			});
			applications.add(box);
		}
		// Needed after removeAll and add, or the panel keeps its old layout and paint.
		applications.revalidate();
		applications.repaint();
	}

	//=========================== events =====================================

	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
		{
			String id = selectedId();
			// Reselecting the user already shown does nothing. editApply and remove set user to
			// null so the next selection always reaches show.
			if (user == null || !user.getUserId().equals(id))
				show(id);
		}
	}

	/** A new table shows its first user; leaving a tab tells it, as entering one does. */
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == tables)
			refresh(null);
		else
		{
			Component[] handled = { views, members };
			for (int i = 0; i < handled.length; i++)
			{
				CPanelHandler h = handled[i] == null ? null : ((CPanel)handled[i]).getClassHandler();
				// Deactivates the handler whose tab was last selected, before lastTab is updated
				// to the new index.
				if (h instanceof UserPanelHandler && tabs.indexOfComponent(handled[i]) == lastTab && lastTab >= 0)
					((UserPanelHandler)h).panelDeactivated();
			}
			lastTab = tabs.getSelectedIndex();
			CPanelHandler h = tabs.getSelectedComponent() instanceof CPanel ? ((CPanel)tabs.getSelectedComponent()).getClassHandler() : null;
			// The new tab's handler is activated only while a user is shown.
			if (h instanceof UserPanelHandler && user != null)
				((UserPanelHandler)h).panelActivated();
			Object status = pool == null ? null : pool.getCurrentValue("-1058");
			setStatus(status == null ? "" : status.toString());
		}
	}

	/** Create, create another, modify, remove. */
	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		// Group or user comes from the table tab, not from the shown user.
		boolean group = tables.getSelectedIndex() == 1;
		if (e.getSource() == buttons[0] || e.getSource() == buttons[1])
			create(group, e.getSource() == buttons[1] ? user : UserManager.getDefaultUser());
		else if (e.getSource() == buttons[2])
			modify();
		else if (e.getSource() == buttons[3])
			remove();
		f.exit();
	}

	/** A new user (a group: its id with a leading '*') with the permissions and applications of like. */
	private void create(boolean group, User like)
	{
		PBasedPanelDataPool data = new PBasedPanelDataPool();
		CreateUserDialog dialog = new CreateUserDialog((java.awt.Container)getComponent(), null,
			bundle.getString(like == user && like != null ? "KFWc0106a" : "KFWc0105a"), data, !group);
		dialog.run();
		String id = (String)data.getCurrentValue("-12000");
		// Cancel, or an id that is blank after trimming, creates nothing.
		if (!dialog.okPressed() || id == null || id.trim().length() == 0)
			return;
		// For example, " ops " typed on the group tab becomes "*ops".
		id = (group ? "*" : "") + id.trim();
		User created = new User(id);
		for (int i = 1; i < COLUMNS.length; i++)
			created.putProperty(COLUMNS[i], data.getCurrentValue(COLUMNS[i]) == null ? "" : String.valueOf(data.getCurrentValue(COLUMNS[i])));
		created.setPermissions(new PropertySet((PropertySet)like.getProperty("-2012", new PropertySet()), true));
		created.putProperty("-1032", new Array(like.getAllowedApplications()));
		created.putProperty("-12107", new Array(like.getAssignedUserViews()));
		setBusy(true);
		// If the add succeeds, refresh selects the new user; if UserManager refuses it, an error
		// naming the id is shown.
		boolean added = UserManager.addUser(created);
		setBusy(false);
		if (!added)
			JOptionPane.showMessageDialog((Component)getComponent(), bundle.getString("USER_INVALID_DEFINITION") + ": " + id,
				bundle.getString("KFWc0100"), JOptionPane.ERROR_MESSAGE);
		else
			refresh(created.getUserId());
	}

	private void modify()
	{
		if (user == null)
			return;
		PBasedPanelDataPool data = new PBasedPanelDataPool();
		// The leading "*" of a group is hidden from the dialog, and the id field is disabled so
		// the id cannot change.
		String shown = user.getUserId().replaceFirst("^\\*", "");
		data.setInitialValue(COLUMNS[0], shown);
		for (int i = 1; i < COLUMNS.length; i++)
			data.setInitialValue(COLUMNS[i], user.getProperty(COLUMNS[i], ""));
		boolean group = user.getUserId().startsWith("*");
		ModifyUserDialog dialog = new ModifyUserDialog((java.awt.Container)getComponent(), null,
			bundle.getString(group ? "MODIFY_GROUP" : "KFWc0122"), data, !group);
		dialog.setIdFieldEnabled(false);
		dialog.run();
		if (dialog.okPressed())
		{
			for (int i = 1; i < COLUMNS.length; i++)
				user.putProperty(COLUMNS[i], data.getCurrentValue(COLUMNS[i]) == null ? "" : data.getCurrentValue(COLUMNS[i]));
			edited(user);
			// Repaints every row of the table the user is in.
			rows[group ? 1 : 0].fireTableRowsUpdated(0, rows[group ? 1 : 0].getRowCount() - 1);
		}
	}

	private void remove()
	{
		String id = user == null ? null : user.getUserId();
		if (id == null || JOptionPane.showConfirmDialog((Component)getComponent(), id, bundle.getString(id.startsWith("*")
			? "REMOVE_GROUP_CONFIRMATION" : "KFWc0114"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		// Dropping the entry keeps save from sending it again. Clearing user before refresh makes
		// collect skip the removed user when show runs.
		edited.remove(id);
		user = null;
		UserManager.removeUser(id);
		refresh(null);
	}

	/** Saves the users changed; false when the server refused one. */
	private boolean save()
	{
		Function f = unit.entry(entryOf.Private, "save()");
		collect();
		setBusy(true);
		boolean saved = true;
		// Takes a snapshot, because accepted users are removed from edited inside the loop.
		Object[] all = edited.values().toArray();
		for (int i = 0; i < all.length; i++)
		{
			User u = (User)all[i];
			String failed = UserManager.putUser(u);
			// putUser returns null on success; otherwise its message is shown under the user's id
			// and the user stays in edited.
			if (failed != null)
				JOptionPane.showMessageDialog((Component)getComponent(), failed, u.getUserId(), JOptionPane.ERROR_MESSAGE);
			else
				edited.remove(u.getUserId());
			// One refusal makes the result false, but the remaining users are still sent.
			saved &= failed == null;
		}
		setBusy(false);
		return f.exitFunction(saved);
	}

	public void editApply(EditEvent e)
	{
		// The id is kept before user is cleared, so refresh can select the same entry after the
		// reload.
		String id = user == null ? null : user.getUserId();
		if (save())
		{
			user = null;
			UserManager.requestUsers();
			refresh(id);
		}
	}

	public void editOK(EditEvent e)
	{
		// The dialog closes only when every change was accepted.
		if (save())
			editCancel(e);
	}

	public void editCancel(EditEvent e)
	{
		// Closes without saving, and anything left in edited is discarded with the dialog.
		end();
		close();
	}

	public void editHelp(EditEvent e)
	{
		HelpManager.loadTopic(KfwHelpIds.DIALOG_ADMINISTER_USERS, null);
	}

	//=========================== models =====================================

	/** The users or the groups, by the columns id, name, distinguished name and description. */
	private class UserTableModel extends AbstractTableModel
	{
		private final int type;

		UserTableModel(int type)
		{
			this.type = type;
		}

		public int getRowCount()
		{
			Array users = UserManager.getArrayForTable(type);
			return users == null ? 0 : users.size();
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		public String getColumnName(int column)
		{
			return bundle.getString(TITLES[type][column]);
		}

		public Object getValueAt(int row, int column)
		{
			User u = (User)UserManager.getArrayForTable(type).at(row);
			// Shows the unsaved copy when one exists, so pending changes appear in the table.
			u = edited.containsKey(u.getUserId()) ? (User)edited.get(u.getUserId()) : u;
			return column == 0 && DEFAULT_USER.equals(u.getUserId()) ? bundle.getString("KFWc0121") : u.getProperty(COLUMNS[column], "");
		}
	}

	/**
	 * The permissions there are (those of the default user profile and of the user logged on), a
	 * row per realm and object and a column per permission: granted to the user shown, by itself or
	 * by its groups. Granting one grants what it depends on; taking one takes what depends on it.
	 */
	private class PermissionModel extends AbstractTableModel
	{
		/**
		 * objects holds realm plus separator plus object id, and kinds holds permission names.
		 * Both are sorted and filled once, on the first structure change.
		 */
		private String[] objects = new String[0];
		private String[] kinds = new String[0];
		private PropertySet known;

		public void fireTableStructureChanged()
		{
			if (known == null)
			{
				known = new PropertySet();
				// Only the default user's and the current user's "-2012" keys become rows and
				// columns, so a permission that neither has cannot be shown.
				User[] from = { UserManager.getDefaultUser(), UserManager.getCurrentUser() };
				for (int i = 0; i < from.length; i++)
				{
					PBased granted = from[i] == null ? null : (PBased)from[i].getProperty("-2012");
					for (Enumeration e = granted == null ? null : granted.propertyNames(); e != null && e.hasMoreElements();)
						known.putProperty((String)e.nextElement(), Boolean.TRUE);
				}
				// The TreeSets sort and remove duplicates: two keys that differ only in permission
				// give one row and two columns.
				TreeSet o = new TreeSet(), k = new TreeSet();
				for (Enumeration e = known.propertyNames(); e.hasMoreElements();)
				{
					String[] parts = User.getKeyParts((String)e.nextElement());
					o.add(parts[User.KEY_REALM_INDEX] + User.KEY_SEPARATOR + parts[User.KEY_OBJECTID_INDEX]);
					k.add(parts[User.KEY_PERMISSION_INDEX]);
				}
				objects = (String[])o.toArray(new String[0]);
				kinds = (String[])k.toArray(new String[0]);
			}
			super.fireTableStructureChanged();
		}

		private String key(int row, int column)
		{
			// Rebuilds a full key for the row's object with the object name set to "*" and the
			// column's permission; column 0 holds the names, hence column - 1. The result is null
			// when that combination is not in known.
			String[] parts = User.getKeyParts(objects[row]);
			parts[User.KEY_OBJECTNAME_INDEX] = "*";
			parts[User.KEY_PERMISSION_INDEX] = kinds[column - 1];
			String key = User.getFullKey(parts);
			return known.getProperty(key) != null ? key : null;
		}

		private boolean granted(String set, String key)
		{
			PBased granted = user == null ? null : (PBased)user.getProperty(set);
			return granted != null && Boolean.TRUE.equals(granted.getProperty(key));
		}

		boolean byGroup(int row, int column)
		{
			String key = column > 0 ? key(row, column) : null;
			return key != null && granted("-2012a", key);
		}

		public int getRowCount()
		{
			// With no user shown the grid has no rows, but its columns remain.
			return user == null ? 0 : objects.length;
		}

		public int getColumnCount()
		{
			return kinds.length + 1;
		}

		public String getColumnName(int column)
		{
			return column == 0 ? bundle.getString("KFWc0103") : kinds[column - 1];
		}

		public Class getColumnClass(int column)
		{
			return column == 0 ? String.class : Boolean.class;
		}

		public Object getValueAt(int row, int column)
		{
			if (column == 0)
				return User.translateTerm(objects[row]);
			String key = key(row, column);
			// The value is true when the user's own "-2012" set or its "-2012a" set grants the
			// key; byGroup also tests "-2012a".
			return key == null ? null : Boolean.valueOf(granted("-2012", key) || granted("-2012a", key));
		}

		public boolean isCellEditable(int row, int column)
		{
			// Editing needs the modify permission, a permission column, a known key and a value
			// not granted through a group.
			return canModify && column > 0 && key(row, column) != null && !byGroup(row, column);
		}

		public void setValueAt(Object value, int row, int column)
		{
			String key = key(row, column);
			PropertySet own = new PropertySet((PropertySet)user.getProperty("-2012", new PropertySet()), true);
			boolean on = Boolean.TRUE.equals(value);
			own.putProperty(key, Boolean.valueOf(on));
			// Turning a key on also sets its getDependentXRef keys, and turning it off also clears
			// its getPermissionXRef keys; only keys in known are touched.
			Array linked = on ? User.getDependentXRef(key) : User.getPermissionXRef(key);
			for (Enumeration e = linked.elements(); e.hasMoreElements();)
			{
				String other = (String)e.nextElement();
				if (known.getProperty(other) != null)
					own.putProperty(other, Boolean.valueOf(on));
			}
			user.setPermissions(own);
			edited(user);
			fireTableRowsUpdated(row, row);
		}
	}
}
