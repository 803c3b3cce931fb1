/*
 * Drives the Object Group Editor of the Swing client through six jobs run in name order, with a
 * one-time logon that keeps the main frame and the editor in static fields. Jobs 1 to 3 share that
 * editor: job1 leaves the unsaved group NT_Web as the current group, job2 gives it a member and
 * applies it, and job3 edits NT_Systems and closes the editor with OK. Job 4 reaches the editor
 * from the navigator, job 5 opens it as another user, and job 6 opens it through the group
 * options. Each later job relies on the memberships the earlier ones saved, and these are checked
 * through ClientRun.members. Tree nodes are matched by their -1020 property, found by expanding
 * branches until they appear, and selected on the event thread.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.button;
import static candle.fw.pres.dialogs.ClientRun.click;
import static candle.fw.pres.dialogs.ClientRun.dialog;
import static candle.fw.pres.dialogs.ClientRun.find;
import static candle.fw.pres.dialogs.ClientRun.members;
import static candle.fw.pres.dialogs.ClientRun.named;
import static candle.fw.pres.dialogs.ClientRun.onEdt;
import static candle.fw.pres.dialogs.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.User;
import candle.fw.model.UserManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Object groups from the Edit menu's Object Group Editor: a managed system group created (a taken
 * name refused, members required) and edited, and, from a managed system in the navigator, the
 * groups it is in shown and one of them edited; without the modify permission the editor refuses;
 * a selection put into an existing group through the group options.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObjectGroupJobTest {
	/**
	 * Searched for the navigator in job4 and used as the owner of the dialogs that job5 and job6
	 * open.
	 */
	private static JFrame main;
	/**
	 * Shared by job1 to job3; job3's OK closes it.
	 */
	private static Dialog editor;

	@BeforeClass
	public static void start() throws Exception {
		main = ClientRun.start("sysadmin", "Adm1n-pw");
		ClientRun.menu(main, "Object Group Editor...");
		editor = dialog("Object Group Editor");
	}

	@Test
	public void job1CreateGroupRefusesTakenName() throws Exception {
		JTree groups = groups(editor);
		// Selecting the node above NT_Systems places the new group beside it.
		select(groups, open(groups, "NT_Systems").getParentPath());
		click(tool(editor, "Create New Group..."));
		Dialog named = dialog("Create New Group");
		type(named, "TEXT_NAME", "NT_Systems");
		click(button(named, "OK"));
		// After "No" is answered, the Create New Group dialog is still expected to be open, since
		// the name is retyped into it next.
		assertEquals("A group with this name exists already.", ClientRun.answer("No"));
		type(named, "TEXT_NAME", "NT_Web");
		click(button(named, "OK"));
		// Waits until the create dialog has closed and the editor's Name label shows the new
		// group.
		waitFor(() -> !named.isShowing() && find(editor, javax.swing.JLabel.class, l -> l.getText().startsWith("Name:")).getText().equals("Name: NT_Web"));
		click(button(editor, "Apply"));
		// Applying a group with no members is refused, and NT_Web stays the editor's current group
		// for job2.
		assertEquals("NT_Web: Group does not have members", ClientRun.answer("OK"));
	}

	@Test
	public void job2AssignMembersAndSave() throws Exception {
		// Adds ALPHA to the NT_Web group that job1 left open in the editor.
		assign(editor, "Primary:ALPHA:NT");
		click(button(editor, "Apply"));
		waitFor(() -> members("NT_Web").equals("[Primary:ALPHA:NT]"));
	}

	@Test
	public void job3EditGroup() throws Exception {
		JTree groups = groups(editor);
		select(groups, open(groups, "NT_Systems"));
		JList assigned = named(editor, "LIST_ASSIGNED");
		// NT_Systems holds two members here; removing index 1 leaves only ALPHA.
		waitFor(() -> assigned.getModel().getSize() == 2);
		onEdt(() -> {
			assigned.setSelectedIndex(1);
			((JButton) named(editor, "BUTTON_UNASSIGN")).doClick();
			return null;
		});
		click(button(editor, "OK"));
		waitFor(() -> members("NT_Systems").equals("[Primary:ALPHA:NT]"));
		// OK closes the editor, so the later jobs open their own dialogs.
		assertFalse(editor.isShowing());
	}

	@Test
	public void job4ShowGroupsOfSystemAndEditOne() throws Exception {
		// Waits until a tree in the main frame has loaded, with the ALPHA system as the root's
		// first child.
		JTree navigator = waitFor(() -> find(main.getRootPane(), JTree.class, t -> t.getModel().getRoot() != null
			&& t.getModel().getChildCount(t.getModel().getRoot()) > 0 && "Primary:ALPHA:NT".equals(String.valueOf(
			((PBased) t.getModel().getChild(t.getModel().getRoot(), 0)).getProperty("-1020")))));
		onEdt(() -> {
			// The popup is opened on row 1, expected to hold the ALPHA node checked above.
			ClientSession.rightClick(navigator, navigator.getRowBounds(1));
			return null;
		});
		click(waitFor(() -> ClientRun.anywhere(JMenuItem.class, m -> "Show Groups...".equals(m.getText()))));
		Dialog shown = dialog("Show Groups");
		JTree found = find(shown, JTree.class, t -> true);
		select(found, path(found, "NT_Web"));
		click(button(shown, "Edit..."));
		Dialog edit = dialog("Object Group Editor");
		// NT_Web already holds ALPHA from job2, so adding BRAVO gives two members.
		assign(edit, "Primary:BRAVO:NT");
		click(button(edit, "OK"));
		waitFor(() -> members("NT_Web").equals("[Primary:ALPHA:NT, Primary:BRAVO:NT]"));
	}

	@Test
	public void job5WithoutModifyPermissionEditorRefuses() throws Exception {
		// The admin user is put back in finally, so the jobs after this one do not run as the
		// operator even if an assertion fails.
		User sysadmin = UserManager.getCurrentUser();
		try {
			UserManager.setCurrentUser(ClientRun.logOn("oper", "Oper-pw1"));
			// The dialog is built on the event thread and then found by its title.
			javax.swing.SwingUtilities.invokeLater(() -> new ObjectGroupDialog(main, null, null, false, null));
			Dialog readOnly = dialog("Object Group Editor");
			JTree groups = groups(readOnly);
			TreePath group = open(groups, "NT_Systems");
			select(groups, group.getParentPath());
			assertFalse(tool(readOnly, "Create New Group...").isEnabled());
			select(groups, group);
			JList assigned = named(readOnly, "LIST_ASSIGNED");
			// One member is expected because job3 removed the other.
			waitFor(() -> assigned.getModel().getSize() == 1);
			onEdt(() -> {
				assigned.setSelectedIndex(0);
				return null;
			});
			// Even with a member selected, Unassign stays disabled without modify permission.
			assertFalse(named(readOnly, "BUTTON_UNASSIGN").isEnabled());
			click(button(readOnly, "Cancel"));
		} finally {
			UserManager.setCurrentUser(sysadmin);
		}
	}

	@Test
	public void job6GroupSelectionIntoExistingGroup() throws Exception {
		// The preset selection holds one MANAGED_SYSTEM model and is passed as the MEMBERS pair.
		Array chosen = new Array();
		PBasedModel system = new PBasedModel("bravo:LZ", "MANAGED_SYSTEM");
		system.putProperty("DISPLAY_NAME", "bravo:LZ");
		chosen.add(system);
		javax.swing.SwingUtilities.invokeLater(() -> new ObjectGroupOptionsDialog(main, "MANAGED_SYSTEM", new Pair("MEMBERS", chosen)).setVisible(true));
		Dialog options = dialog("Group Options");
		onEdt(() -> {
			((javax.swing.JRadioButton) named(options, "RADIO_UPDATE")).setSelected(true);
			return null;
		});
		click(button(options, "OK"));
		Dialog existing = dialog("Update Existing Object Group");
		JTree found = find(existing, JTree.class, t -> true);
		select(found, waitFor(() -> path(found, "NT_Systems")));
		click(button(existing, "OK"));
		Dialog edit = dialog("Object Group Editor");
		// Both OK and Apply must be enabled, which shows the editor holds the pending addition,
		// before OK is clicked.
		click(waitFor(() -> button(edit, "OK").isEnabled() && button(edit, "Apply").isEnabled() ? button(edit, "OK") : null));
		waitFor(() -> members("NT_Systems").equals("[Primary:ALPHA:NT, bravo:LZ]"));
	}

	/** Assigns the managed system, found below the application nodes of the available objects. */
	private static void assign(Dialog dialog, String system) throws Exception {
		// The available-objects tree is the one whose root's -1020 property is MANAGED_SYSTEM.
		JTree available = find(dialog, JTree.class, t -> t.getModel().getRoot() instanceof PBased
			&& "MANAGED_SYSTEM".equals(((PBased) t.getModel().getRoot()).getProperty("-1020")));
		TreePath path = open(available, system);
		select(available, path);
		JButton assign = named(dialog, "BUTTON_ASSIGN");
		// Assign is only clicked once it is enabled, after the selection has taken effect.
		waitFor(assign::isEnabled);
		click(assign);
		JList assigned = named(dialog, "LIST_ASSIGNED");
		// Returns true once any assigned entry has the system's -1020 value, and null to keep
		// polling.
		waitFor(() -> {
			for (int i = 0; i < assigned.getModel().getSize(); i++)
				if (system.equals(((PBased) assigned.getModel().getElementAt(i)).getProperty("-1020")))
					return true;
			return null;
		});
	}

	/** Opens the tree's branches, each filled as it opens, until the node of the id shows; its path. */
	private static TreePath open(JTree tree, String id) throws Exception {
		// Unlike a one-step expansion, each poll expands every collapsed branch it meets, and
		// getRowCount is read again on every step, so children revealed by an expansion are
		// visited in the same pass.
		return waitFor(() -> {
			TreePath found = path(tree, id);
			if (found == null)
				for (int row = 0; row < tree.getRowCount(); row++)
					if (!tree.isExpanded(row) && !tree.getModel().isLeaf(tree.getPathForRow(row).getLastPathComponent()))
						tree.expandRow(row);
			return found;
		});
	}

	private static TreePath path(JTree tree, String id) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object node = tree.getPathForRow(row).getLastPathComponent();
			// Nodes that are not PBased are skipped rather than cast.
			if (node instanceof PBased && id.equals(((PBased) node).getProperty("-1020")))
				return tree.getPathForRow(row);
		}
		return null;
	}

	private static void select(JTree tree, TreePath path) throws Exception {
		onEdt(() -> {
			tree.setSelectionPath(path);
			return null;
		});
	}

	private static JTree groups(Container dialog) {
		// The groups tree is the one whose root's -1020 property is OBJECT_GROUPS.
		return find(dialog, JTree.class, t -> t.getModel().getRoot() instanceof PBased
			&& "OBJECT_GROUPS".equals(((PBased) t.getModel().getRoot()).getProperty("-1020")));
	}

	private static AbstractButton tool(Container dialog, String text) {
		// Tool buttons are matched by their accessible name, not by getText.
		return find(dialog, AbstractButton.class, b -> text.equals(b.getAccessibleContext().getAccessibleName()));
	}

	private static void type(Container dialog, String name, String text) throws Exception {
		// The text is set on the event thread.
		onEdt(() -> {
			((JTextField) named(dialog, name)).setText(text);
			return null;
		});
	}
}
