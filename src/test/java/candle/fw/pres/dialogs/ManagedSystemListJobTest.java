/*
 * Drives the client's managed system group editor end to end, plus one direct check of the group
 * tree's action rules. The one-time setup logs on, opens the editor from the main menu and keeps
 * the dialog and its tree in static fields that both job tests share. NAME_ASCENDING order runs
 * job1 before job2: job1 creates NT_Web and leaves the editor open, and job2 edits NT_Systems and
 * closes the editor with OK. The helpers answer the name prompt, expand tree rows until a group
 * appears, and select tree paths on the event thread.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.button;
import static candle.fw.pres.dialogs.ClientRun.click;
import static candle.fw.pres.dialogs.ClientRun.find;
import static candle.fw.pres.dialogs.ClientRun.members;
import static candle.fw.pres.dialogs.ClientRun.named;
import static candle.fw.pres.dialogs.ClientRun.onEdt;
import static candle.fw.pres.dialogs.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Managed system groups from Edit > Managed System Groups...: a group created below the NT
 * application (a bad name and a taken one refused) with a system assigned, and a group edited.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ManagedSystemListJobTest {
	/**
	 * Opened once in start and shared by the job tests; job2's OK closes it, so job2 must run last
	 * of the two.
	 */
	private static Dialog editor;
	private static JTree tree;

	@BeforeClass
	public static void start() throws Exception {
		JFrame main = ClientRun.start("sysadmin", "Adm1n-pw");
		ClientRun.menu(main, "Managed System Groups...");
		editor = ClientRun.dialog("Edit Managed System Groups");
		// The predicate accepts any tree, so this is the first JTree found in the editor.
		tree = find(editor, JTree.class, t -> true);
	}

	@Test
	public void job1CreateGroup() throws Exception {
		// Selecting the node above NT_Systems makes the new group a sibling of NT_Systems.
		select(open("NT_Systems").getParentPath());
		click(find(editor, JButton.class, b -> "Create New Managed System Group".equals(b.getAccessibleContext().getAccessibleName())));
		// Each name call waits for a fresh question prompt, so after each refusal the prompt must
		// come back once the error is dismissed; the third name is accepted and yields null.
		assertEquals("The situation name is not valid.", name("NT web!"));
		assertEquals("A managed system list named NT_Systems exists already.", name("NT_Systems"));
		assertEquals(null, name("NT_Web"));
		JList available = named(editor, "MS_LIST");
		// Selecting index 0 before the available list is filled would hit an empty model; two
		// systems are expected here.
		waitFor(() -> available.getModel().getSize() == 2);
		// Selection and the Add click run in one event-thread task, so the handler sees the
		// selection already set.
		onEdt(() -> {
			available.setSelectedIndex(0);
			((JButton) named(editor, "ADD_BUTTON")).doClick();
			return null;
		});
		// Apply is only enabled once there is an unsaved change, so clicking it earlier could do
		// nothing.
		waitFor(() -> button(editor, "Apply").isEnabled());
		click(button(editor, "Apply"));
		// Two waits run the group through two Apply rounds in the same open dialog: first ALPHA,
		// then, at index 0 again, BRAVO.
		waitFor(() -> members("NT_Web").equals("[Primary:ALPHA:NT]"));
		assertNotNull("the new list's systems are known", ManagedSystemListHelper.NodeAffinity("NT_Web"));
		// a second change in the dialog still open
		ClientSession.now(ClientSession.selectUntilEnabled(available, named(editor, "ADD_BUTTON"), 0)::doClick);
		waitFor(() -> button(editor, "Apply").isEnabled());
		click(button(editor, "Apply"));
		waitFor(() -> members("NT_Web").equals("[Primary:ALPHA:NT, Primary:BRAVO:NT]"));
		// its delete confirmation closed by the window's close box deletes nothing
		click(find(editor, JButton.class, b -> "Delete Managed System Group".equals(b.getAccessibleContext().getAccessibleName())));
		// The delete button opens this confirmation, which is closed through its close box rather
		// than a button.
		Dialog confirm = ClientRun.dialog("Delete Managed System Group Confirmation");
		onEdt(() -> {
			confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitFor(() -> !confirm.isShowing());
		// Nothing signals that no deletion happened, so a fixed one-second pause lets any deletion
		// land before the membership is checked.
		Thread.sleep(1000);
		assertEquals("[Primary:ALPHA:NT, Primary:BRAVO:NT]", members("NT_Web"));
	}

	@Test
	public void job2EditGroup() throws Exception {
		select(open("NT_Systems"));
		// The lambda yields the list only once it holds two entries and is enabled, and null
		// otherwise, so polling continues until both hold.
		JList assigned = waitFor(() -> {
			JList l = named(editor, "ASSIGNED_LIST");
			return l.getModel().getSize() == 2 && l.isEnabled() ? l : null;
		});
		onEdt(() -> {
			// Index 1 is the second of NT_Systems' two members; only ALPHA is expected to remain.
			assigned.setSelectedIndex(1);
			((JButton) named(editor, "REMOVE_BUTTON")).doClick();
			return null;
		});
		waitFor(() -> assigned.getModel().getSize() == 1);
		// OK, unlike Apply, saves and also closes the editor, which the last wait confirms.
		click(button(editor, "OK"));
		waitFor(() -> members("NT_Systems").equals("[Primary:ALPHA:NT]"));
		waitFor(() -> !editor.isShowing());
	}

	/** The tree's actions by node: none on the root, no copy of a product's group, no deleting a read-only one. */
	@Test
	public void rulesOfTheActions() {
		// This test uses the handler directly, not the open editor; the node each check sees is
		// whatever is stored under key -4007 in the context.
		ManagedSystemListActionHandler h = new ManagedSystemListActionHandler();
		Hashtable context = new Hashtable();
		context.put("-4007", new PBasedModel("Applications", "ROOT", "Applications"));
		assertFalse(h.isEnabled(context, null, new Object[] { "CREATE_NEW_MSL" }));
		PBasedModel list = new PBasedModel("*NT_SYSTEM0", "NODELIST", "*NT_SYSTEM");
		// With property -16605 at 3, CREATE_ANOTHER_MSL is enabled and DELETE_MSL is not; at 0,
		// CREATE_ANOTHER_MSL is refused too.
		list.putProperty("-16605", Integer.valueOf(3));
		context.put("-4007", list);
		assertTrue(h.isEnabled(context, null, new Object[] { "CREATE_ANOTHER_MSL" }));
		assertFalse(h.isEnabled(context, null, new Object[] { "DELETE_MSL" }));
		list.putProperty("-16605", Integer.valueOf(0));
		assertFalse(h.isEnabled(context, null, new Object[] { "CREATE_ANOTHER_MSL" }));
	}

	/** Answers the name prompt; the text of the error it brings, or null when none comes. */
	private static String name(String text) throws Exception {
		// The prompt is searched for across all windows by its question message type.
		JOptionPane prompt = waitFor(() -> ClientRun.anywhere(JOptionPane.class, p -> p.getMessageType() == JOptionPane.QUESTION_MESSAGE));
		onEdt(() -> {
			find(prompt, JTextField.class, f -> true).setText(text);
			button(prompt, "OK").doClick();
			return null;
		});
		// Errors are polled for 20 times at 50 ms, about one second; if none shows, the name
		// counts as accepted.
		for (int i = 0; i < 20; i++) {
			JOptionPane error = onEdt(() -> ClientRun.anywhere(JOptionPane.class, p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE));
			if (error != null) {
				Object m = error.getMessage();
				// The message may be a JLabel or any other object, so both are turned into text.
				String shown = m instanceof JLabel ? ((JLabel) m).getText() : String.valueOf(m);
				// The error is dismissed so that the prompt can return for the next name.
				click(button(error, "OK"));
				return shown;
			}
			Thread.sleep(50);
		}
		// For an accepted name, waits until a tree row with that name shows.
		waitFor(() -> path(text) != null);
		return null;
	}

	/** Opens the tree's branches one at a time, each filled as it opens, until the group of the name shows; its path. */
	private static TreePath open(String name) throws Exception {
		// Each poll expands at most one collapsed branch and then stops, because expanding inserts
		// rows and shifts the indices; the next poll scans again and sees the new children.
		return waitFor(() -> {
			TreePath found = path(name);
			for (int row = 0; found == null && row < tree.getRowCount(); row++)
				if (!tree.isExpanded(row) && !tree.getModel().isLeaf(tree.getPathForRow(row).getLastPathComponent())) {
					tree.expandRow(row);
					break;
				}
			return found;
		});
	}

	private static TreePath path(String name) {
		// Matches the row whose node's -1022 property equals the name; each row node is cast to
		// PBased.
		for (int row = 0; row < tree.getRowCount(); row++)
			if (name.equals(((PBased) tree.getPathForRow(row).getLastPathComponent()).getProperty("-1022")))
				return tree.getPathForRow(row);
		return null;
	}

	private static void select(TreePath path) throws Exception {
		// Tree selection is changed on the event thread.
		onEdt(() -> {
			tree.setSelectionPath(path);
			return null;
		});
	}
}
