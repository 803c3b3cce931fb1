/*
 * Drives the Administer Users dialog through one user's life, and most tests build on what the one
 * before left, so the methods run in name order and share the main frame and the dialog opened
 * once in start. The first test leaves the Create New User dialog open for the second to finish.
 * The second leaves the new user's row selected for Modify User in the third. The third and fourth
 * apply through the dialog, then repeat logons until the server shows the change. The last two
 * swap the current user and put sysadmin back in finally.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.button;
import static candle.fw.pres.dialogs.ClientRun.click;
import static candle.fw.pres.dialogs.ClientRun.dialog;
import static candle.fw.pres.dialogs.ClientRun.find;
import static candle.fw.pres.dialogs.ClientRun.named;
import static candle.fw.pres.dialogs.ClientRun.onEdt;
import static candle.fw.pres.dialogs.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.WorkspaceActions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Administering users from the Edit menu: a user created with a distinguished name picked in the
 * directory, modified, given permissions and a group, then logging on with them; a user without
 * the user permissions is refused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserAdministrationJobTest {
	/**
	 * Client frame from the logon: the parent of the read-only dialog in job5 and the window left
	 * out when job6 looks for a newly opened one.
	 */
	private static JFrame main;
	/**
	 * Opened once for the class and not closed here; every job reads its tables, tabs and buttons.
	 */
	private static Dialog admin;

	@BeforeClass
	public static void start() throws Exception {
		main = ClientRun.start("sysadmin", "Adm1n-pw");
		ClientRun.menu(main, "Administer Users...");
		admin = dialog("Administer Users");
	}

	@Test
	public void job1CreateUserRefusesUnknownDistinguishedName() throws Exception {
		click(button(admin, "Create New User..."));
		Dialog create = dialog("Create New User");
		onEdt(() -> {
			((JTextField) named(create, "CREATE_USER_ID")).setText("alice");
			((JTextField) named(create, "CREATE_USER_NAME")).setText("Alice Smith");
			((JComboBox) named(create, "CREATE_USER_UNIQUE_ID")).setSelectedItem("uid=nobody");
			// onEdt takes a task that returns a value, so the setters end with return null.
			return null;
		});
		click(button(create, "OK"));
		// The refusal comes as a message answered with OK, and the dialog stays open with its
		// values, which job2 relies on.
		assertEquals("The distinguished name is not valid.", ClientRun.answer("OK"));
		assertTrue(create.isShowing());
	}

	@Test
	public void job2PickDistinguishedName() throws Exception {
		// No new click: this is the Create New User dialog that job1 left showing, still holding
		// the refused name.
		Dialog create = dialog("Create New User");
		click(named(create, "BROWSE_BUTTON"));
		Dialog names = dialog("Distinguished Name List");
		onEdt(() -> {
			((JTextField) named(names, "DN_SEARCH")).setText("ALICE");
			((javax.swing.JButton) named(names, "DN_SEARCH_BUTTON")).doClick();
			return null;
		});
		JList found = named(names, "DN_LIST");
		assertEquals(1, found.getModel().getSize());
		click(button(names, "OK"));
		// The picked name reaches the combo box only after the list dialog closes, hence the wait
		// on its selected item.
		waitFor(() -> "uid=alice,ou=people,o=example".equals(((JComboBox) named(create, "CREATE_USER_UNIQUE_ID")).getSelectedItem()));
		click(button(create, "OK"));
		// Among the dialog's tables, the users table is the showing one whose first column is User
		// ID.
		JTable users = find(admin, JTable.class, t -> t.isShowing() && "User ID".equals(t.getColumnName(0)));
		// After OK the new user's row becomes the selection, and job3 clicks Modify User with that
		// row still selected.
		waitFor(() -> users.getSelectedRow() >= 0 && "alice".equals(users.getValueAt(users.getSelectedRow(), 0)));
		assertEquals("uid=alice,ou=people,o=example", users.getValueAt(users.getSelectedRow(), 2));
	}

	@Test
	public void job3ModifyUserAndPermissions() throws Exception {
		click(button(admin, "Modify User"));
		Dialog modify = dialog("Modify User");
		// The user id can't be changed on modify; only the name is edited.
		assertFalse(named(modify, "CREATE_USER_ID").isEnabled());
		onEdt(() -> {
			((JTextField) named(modify, "CREATE_USER_NAME")).setText("Alice Jones");
			return null;
		});
		click(button(modify, "OK"));
		// The permissions table is known by its Authority column and is waited for, since it may
		// appear only after the modify dialog closes.
		JTable granted = waitFor(() -> find(admin, JTable.class, t -> "Authority".equals(t.getColumnName(0))));
		onEdt(() -> {
			set(granted, "KFW SITUATION", "MODIFY", true);	// brings VIEW
			set(granted, "KFW USER", "MODIFY", true);
			set(granted, "KFW USER", "VIEW", false);		// takes MODIFY
			set(granted, "KFW USER", "VIEW", true);
			return null;
		});
		click(button(admin, "Apply"));
		// Apply reaches the server later, so logons repeat until the stored name changes, and a
		// second logon supplies the User once it has.
		User alice = waitFor(() -> ClientRun.logOn("alice", "").getName().equals("Alice Jones") ? ClientRun.logOn("alice", "") : null);
		// Net result of the four edits: VIEW on situations came with MODIFY, and on users VIEW
		// turned off then on left VIEW without MODIFY.
		assertTrue(alice.isPermitted("KFW/SITUATION/*/VIEW"));
		assertTrue(alice.isPermitted("KFW/USER/*/VIEW"));
		assertFalse(alice.isPermitted("KFW/USER/*/MODIFY"));
	}

	@Test
	public void job4AssignedObjectsGiveTheirPermissions() throws Exception {
		// The tab pane is found by its Member Of tab, not by position.
		JTabbedPane tabs = find(admin, JTabbedPane.class, t -> t.indexOfTab("Member Of") >= 0);
		onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab("Member Of"));
			return null;
		});
		JList available = named(admin, "LIST_AVAILABLE");
		// Two groups are available to the user before any is assigned.
		waitFor(() -> available.getModel().getSize() == 2);
		onEdt(() -> {
			// The *OPERATOR group is found by its "-1020" property, then assigned, and the first
			// tab is selected again for the permissions table.
			for (int i = 0; i < available.getModel().getSize(); i++)
				if ("*OPERATOR".equals(((PBased) available.getModel().getElementAt(i)).getProperty("-1020")))
					available.setSelectedIndex(i);
			((javax.swing.JButton) named(admin, "BUTTON_ASSIGN")).doClick();
			tabs.setSelectedIndex(0);
			return null;
		});
		JTable granted = find(admin, JTable.class, t -> "Authority".equals(t.getColumnName(0)));
		// Assigning the group alone ticks ATTACH for KFW EVENT, before Apply.
		assertEquals(Boolean.TRUE, onEdt(() -> granted.getValueAt(row(granted, "KFW EVENT"), column(granted, "ATTACH"))));
		click(button(admin, "Apply"));
		// Polled as in job3, until the stored user shows a group membership.
		User alice = waitFor(() -> ClientRun.logOn("alice", "").getMembersOfList().length > 0 ? ClientRun.logOn("alice", "") : null);
		assertEquals("*OPERATOR", alice.getMembersOfList()[0]);
		assertTrue(alice.isPermitted("KFW/EVENT/*/ATTACH"));
	}

	@Test
	public void job5UserWithoutPermissionsIsRefused() throws Exception {
		User sysadmin = UserManager.getCurrentUser();
		try {
			UserManager.setCurrentUser(ClientRun.logOn("alice", ""));
			// The new user keeps the ADMINISTER_USERS action, since job3 left VIEW on for KFW
			// USER.
			assertTrue(actions(WorkspaceActions.getBaseMenuDefinition()).contains(WorkspaceActions.Action.ADMINISTER_USERS));
			// Built directly rather than from the menu, for the current user just swapped in;
			// without MODIFY on users, Create New User is disabled.
			UserAdministrationDialog readOnly = onEdt(() -> new UserAdministrationDialog(main));
			assertFalse(button((java.awt.Container) readOnly.getComponent(), "Create New User...").isEnabled());
			onEdt(() -> {
				// Dismissed on the event thread before the next user is set.
				readOnly.editCancel(null);
				return null;
			});
			// oper has no ADMINISTER_USERS entry in the base menu at all.
			UserManager.setCurrentUser(ClientRun.logOn("oper", "Oper-pw1"));
			assertFalse(actions(WorkspaceActions.getBaseMenuDefinition()).contains(WorkspaceActions.Action.ADMINISTER_USERS));
		} finally {
			// Putting sysadmin back keeps job6 and the shared dialog running with its rights.
			UserManager.setCurrentUser(sysadmin);
		}
	}

	/**
	 * Situations... follows the permission of the user logged on: oper, who may not modify situations, is not offered
	 * it on Primary:ALPHA:NT in a window opened once he is logged on (File > Open New Window), whose navigator items
	 * the stand-in gives anew.
	 */
	@Test
	public void job6SituationsNeedThePermission() throws Exception {
		User sysadmin = UserManager.getCurrentUser();
		try {
			UserManager.setCurrentUser(ClientRun.logOn("oper", "Oper-pw1"));
			ClientRun.menu(main, "Open New Window");
			JTree navigator = waitFor(() -> {
				// The new window is any other JFrame whose tree shows more than its root row; row
				// 1 is the first item under the root.
				Window w = ClientRun.window(x -> x != main && x instanceof JFrame && find((JFrame) x, JTree.class, t -> t.getRowCount() > 1) != null);
				return w == null ? null : find((JFrame) w, JTree.class, t -> t.getRowCount() > 1);
			});
			// The popup may not be up after the first right-click, so the click and the reading
			// are retried until an enabled item shows.
			List<String> items = ClientSession.waitFor(() -> {
				Rectangle alpha = onEdt(() -> navigator.getRowBounds(1));
				ClientSession.rightClick(navigator, alpha);
				return onEdt(() -> {
					JPopupMenu menu = ClientRun.anywhere(JPopupMenu.class, m -> m.isShowing());
					List<String> texts = new ArrayList<>();
					for (Component c : menu == null ? new Component[0] : menu.getComponents())
						if (c instanceof JMenuItem && c.isEnabled())
							texts.add(((JMenuItem) c).getText());
					// Returning null for an empty list makes waitFor right-click again.
					return texts.isEmpty() ? null : texts;
				});
			});
			// The item list is the failure message, showing what was offered.
			assertTrue(items.toString(), items.contains("Properties...") && !items.contains("Situations..."));
		} finally {
			UserManager.setCurrentUser(sysadmin);
		}
	}

	/**
	 * Ticks or clears one cell by object row and permission column; the table's own handling makes
	 * the linked changes noted in job3.
	 */
	private static void set(JTable table, String object, String permission, boolean on) {
		table.setValueAt(Boolean.valueOf(on), row(table, object), column(table, permission));
	}

	/**
	 * Objects are matched exactly in column 0; a missing one fails the test with its name as the
	 * message.
	 */
	private static int row(JTable table, String object) {
		for (int r = 0; r < table.getRowCount(); r++)
			if (object.equals(table.getValueAt(r, 0)))
				return r;
		throw new AssertionError(object);
	}

	/**
	 * Permissions are matched against the column headers, and an unknown one fails as in row.
	 */
	private static int column(JTable table, String permission) {
		for (int c = 0; c < table.getColumnCount(); c++)
			if (permission.equals(table.getColumnName(c)))
				return c;
		throw new AssertionError(permission);
	}

	/** The action ids of the menu and its submenus. */
	private static java.util.List<Integer> actions(MenuDefinition menu) {
		java.util.List<Integer> ids = new java.util.ArrayList<>();
		for (Enumeration e = menu.elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			// Nested MenuDefinitions are flattened by recursion; other items count only when their
			// "-1020" property is an Integer.
			if (item instanceof MenuDefinition)
				ids.addAll(actions((MenuDefinition) item));
			else if (((PBased) item).getProperty("-1020") instanceof Integer)
				ids.add((Integer) ((PBased) item).getProperty("-1020"));
		}
		return ids;
	}
}
