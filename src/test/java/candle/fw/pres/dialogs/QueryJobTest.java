package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Test;

/**
 * The query editor as a user works it (Edit > Query Editor...), logged on to the stand-in: a new query of the NT systems'
 * table is named and saved; a constraint is added on its options' Constraints page; they refuse sorting and grouping together and a count of 0, then sort
 * by Processes descending and keep the FIRST(1) row, which is what the server answers for it.
 */
public class QueryJobTest {
	@Test
	public void createQuerySetOptionsAndSeeItsRows() throws Exception {
		menu(frame(), "Query Editor...");
		Dialog editor = dialog("Query Editor");
		JTree tree = find(editor, JTree.class);
		Dialog create = createNew(editor);
		// The new query is not listed yet: the tree holds the categories and tables as the editor
		// first shows them.
		assertEquals("[NT, NT_System, NT System, LZ, Linux_Disk]", text(tree).toString());
		assertFalse(button(editor, "Delete Query").isEnabled());
		assertEquals("NT", named(create, "Category_Chooser", JComboBox.class).getSelectedItem());
		assertEquals("Primary_Default", named(create, "Data_Sources_Table", JTable.class).getValueAt(0, 1));
		now(() -> {
			named(create, "Name_Field", JTextField.class).setText("Busy NT");
			named(create, "Description_Field", JTextField.class).setText("The busiest NT system");
		});
		// Presses that show or close a modal dialog go through later. A call waited on the EDT
		// would block on the modal dialog.
		later(() -> button(create, "OK").doClick());
		closed(create);
		// Once saved, the new query becomes the tree's selection.
		waitFor(() -> ((QuerySelectionDialog.QueryTree) tree).getSelectedObject() != null
			&& "Busy NT".equals(((QuerySelectionDialog.QueryTree) tree).getSelectedObject().getProperty("-1022"))
			? ((QuerySelectionDialog.QueryTree) tree).getSelectedObject() : null);
		// The description is read back from the server, not from the editor.
		assertEquals("The busiest NT system", ((PBased) ask("QUERY", "Q_Busy_NT")).getProperty("-1023"));

		later(() -> button(editor, "Advanced Options").doClick());
		Dialog options = dialog("Advanced Options");
		// Tab index 1 is the Constraints page.
		now(() -> find(options, javax.swing.JTabbedPane.class).setSelectedIndex(1));
		later(() -> button(options, "Add").doClick());
		Dialog add = dialog("Add Constraint");
		now(() -> {
			named(add, "Name", JTextField.class).setText("SITE");
			named(add, "Value", JTextField.class).setText("East");
		});
		later(() -> button(add, "OK").doClick());
		closed(add);
		assertEquals("East", named(options, "ConstraintsList", JTable.class).getValueAt(0, 1));
		now(() -> {
			named(options, "SortByComboBox", JComboBox.class).setSelectedItem("Processes");
			named(options, "SortDescendingRadioButton", JRadioButton.class).setSelected(true);
			named(options, "GroupByComboBox", JComboBox.class).setSelectedItem("System_Name");
			named(options, "CountField", JTextField.class).setText("1");
		});
		// Sorting together with grouping is refused. The message is closed, and the options dialog
		// stays.
		later(() -> button(options, "OK").doClick());
		Dialog invalid = dialog("Invalid Query");
		now(() -> button(invalid, "OK").doClick());
		assertTrue(options.isShowing());
		now(() -> {
			// With the grouping cleared, only the count of 0 is left to refuse.
			named(options, "GroupByComboBox", JComboBox.class).setSelectedItem("");
			named(options, "CountField", JTextField.class).setText("0");
		});
		later(() -> button(options, "OK").doClick());
		Dialog count = dialog("Invalid Query");
		now(() -> button(count, "OK").doClick());
		now(() -> named(options, "CountField", JTextField.class).setText("1"));
		later(() -> button(options, "OK").doClick());
		closed(options);

		PBased saved = (PBased) ((PBased) ask("QUERY", "Q_Busy_NT")).getProperty("-1039");
		// The constraint is saved as a SYSTEM.PARMA call holding its name and value.
		assertEquals("SYSTEM.PARMA(\"SITE\",\"East\",4)", ((PBased) ((com.objectspace.jgl.Sequence) saved.getProperty("-17025")).at(0)).getProperty("-17019"));
		PBasedTable rows = (PBasedTable) ask("Q_Busy_NT", "");
		assertEquals(1, rows.getRowCount());
		// Sorted by Processes, descending, and cut to one row, the answer is BRAVO's row.
		assertEquals("Primary:BRAVO:NT", rows.getCell(0, 0));
		later(() -> button(editor, "OK").doClick());
		closed(editor);
	}

	/** A new query named as one the editor lists ("NT System") is refused and its name asked again: the query stays listed once. */
	@Test
	public void queryNameInUseIsRefused() throws Exception {
		menu(frame(), "Query Editor...");
		Dialog editor = dialog("Query Editor");
		Dialog create = createNew(editor);
		now(() -> named(create, "Name_Field", JTextField.class).setText("NT System"));
		later(() -> button(create, "OK").doClick());
		assertEquals("The name exists already.", ClientRun.answer("OK"));
		// After the refusal the name is asked in a new dialog of the same title, so the first one
		// is excluded.
		Dialog again = (Dialog) waitFor(() -> window(w -> w != create && titled("Create New Query").test(w)));
		later(() -> button(again, "Cancel").doClick());
		closed(again);
		// The tree is unchanged, with NT System listed once.
		assertEquals("[NT, NT_System, NT System, LZ, Linux_Disk]", text(find(editor, JTree.class)).toString());
		later(() -> button(editor, "Cancel").doClick());
		closed(editor);
	}

	/** The Enterprise's workspace menu leads to a table view of the shipped query: its rows show. */
	@Test
	public void tableViewShowsTheQuerysRows() throws Exception {
		JTable view = enterpriseTable("NT System Query");
		assertEquals("Primary:ALPHA:NT", view.getValueAt(0, 0).toString());
		assertEquals("Primary:BRAVO:NT", view.getValueAt(1, 0).toString());
	}

	/**
	 * Edit > Properties... on the NT Systems table view: its Query sheet's button opens the query
	 * editor, where a new query of NT_System (no name first: OK stays off) shows its table's four
	 * attributes in the specification grid; Processes and Timestamp are unchecked and a predicate
	 * on Processor_Utilization is refused for "abc" (OK keeps the editor), then is "== 57"; chosen
	 * with OK, it is the view's query and the view shows BRAVO's row only, in the two columns kept.
	 */
	@Test
	public void assignQueryToTableView() throws Exception {
		candle.fw.pres.Workspace ws = logOn();
		JTable view = enterpriseTable("NT Systems");
		Dialog props = (Dialog) properties(ws.getAdapter(view));
		javax.swing.JTabbedPane sheets = waitFor(() -> find(props, javax.swing.JTabbedPane.class));
		assertEquals("Query", sheets.getTitleAt(0));
		later(() -> button(props, "Click here to assign a query.").doClick());
		Dialog editor = dialog("Query Editor");
		Dialog create = createNew(editor);
		// A name of only a space counts as no name: OK stays off.
		now(() -> named(create, "Name_Field", JTextField.class).setText(" "));
		assertFalse(button(create, "OK").isEnabled());
		now(() -> {
			named(create, "Name_Field", JTextField.class).setText("Bravo");
			named(create, "Description_Field", JTextField.class).setText("The BRAVO system");
		});
		later(() -> button(create, "OK").doClick());
		closed(create);
		// The specification grid is the table with four columns, one per attribute of NT_System.
		JTable spec = waitFor(() -> {
			for (java.awt.Component c : all(editor))
				if (c instanceof JTable && ((JTable) c).getColumnCount() == 4)
					return (JTable) c;
			return null;
		});
		assertEquals("Processes", spec.getColumnName(2));
		now(() -> {
			// Row 0 holds the check boxes for columns 2 and 3, Processes and Timestamp. Each edit
			// is stopped before the next, so each click is committed.
			for (int col = 2; col < 4; col++) {
				spec.editCellAt(0, col);
				((javax.swing.JCheckBox) spec.getEditorComponent()).doClick();
				spec.getCellEditor().stopCellEditing();
			}
			// Row 1, column 1 is the predicate on Processor_Utilization.
			spec.editCellAt(1, 1);
			find((Container) spec.getEditorComponent(), JTextField.class).setText("abc");
		});
		later(() -> button(editor, "OK").doClick());
		Dialog refused = dialog("Invalid Query");
		now(() -> button(refused, "OK").doClick());
		now(() -> {
			spec.editCellAt(1, 1);
			find((Container) spec.getEditorComponent(), JTextField.class).setText("57");
		});
		later(() -> button(editor, "OK").doClick());
		closed(editor);
		JTextField name = find((Container) sheets.getComponentAt(0), JTextField.class);
		// The Query sheet shows the query's name once the editor has handed it back.
		assertEquals("Bravo", waitFor(() -> name.getText().isEmpty() ? null : name.getText()));
		later(() -> button(props, "OK").doClick());
		closed(props);
		waitFor(() -> view.getRowCount() == 1 && "Primary:BRAVO:NT".equals(String.valueOf(view.getValueAt(0, 0))) ? view : null);
		// Two of the four attributes are unchecked, which leaves two columns.
		assertEquals(2, view.getColumnCount());
		assertEquals("57", String.valueOf(view.getValueAt(0, 1)));
		// the query changed while the view shows it: its grid offers all the table's attributes, those left out unchecked; Timestamp checked again, "== 12"
		Dialog again = (Dialog) properties(ws.getAdapter(view));
		later(() -> button(again, "Click here to assign a query.").doClick());
		Dialog changing = dialog("Query Editor");
		selectTable(find(changing, JTree.class), "Bravo");
		// The grid of the query being changed has more than two rows, which tells it apart from
		// the other tables.
		JTable kept = waitFor(() -> find(changing, JTable.class, t -> t.getColumnCount() > 0 && t.getRowCount() > 2));
		assertEquals(4, kept.getColumnCount());
		for (int col = 2; col < 4; col++) // Processes and Timestamp, left out, are unchecked
			assertFalse(((candle.fw.pres.adapters.FilterState) kept.getValueAt(0, col)).isSelected());
		now(() -> {
			kept.editCellAt(0, 3);
			((javax.swing.JCheckBox) kept.getEditorComponent()).doClick();
			kept.getCellEditor().stopCellEditing();
			kept.editCellAt(1, 1);
			find((Container) kept.getEditorComponent(), JTextField.class).setText("12");
		});
		later(() -> button(changing, "OK").doClick());
		closed(changing);
		later(() -> button(again, "OK").doClick());
		closed(again);
		// With "== 12" the query answers ALPHA's row instead of BRAVO's.
		waitFor(() -> view.getRowCount() == 1 && "Primary:ALPHA:NT".equals(String.valueOf(view.getValueAt(0, 0))) ? view : null);
		assertEquals(3, ((PBasedTable) ask("Q_Bravo", "")).getColumnCount()); // Timestamp kept again
		// the workspace is changed: leaving it, the user is asked whether to save it
		showWorkspace(ws, "Enterprise Status");
		Dialog save = dialog("Save Workspace");
		now(() -> button(save, "No").doClick());
		// The switch is done only when the workspace has its new name and no switch is still in
		// progress.
		waitFor(() -> "Enterprise Status".equals(ws.getName()) && !candle.fw.pres.CNPClientMgr.isWorkspaceSwitchInProgress() ? ws : null);
	}

	/** The Enterprise's workspace menu entry of the name: its table view, once it shows its two rows. */
	static JTable enterpriseTable(String name) throws Exception {
		return enterpriseTable(name, 2);
	}

	/** The Enterprise's workspace menu entry of the name: its table view, once it shows the rows. */
	static JTable enterpriseTable(String name, int rows) throws Exception {
		candle.fw.pres.Workspace ws = logOn();
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// The navigator's first row is selected so the workspace menu is the Enterprise's. The
		// switch this starts must end before the next one begins.
		now(() -> navigator.setSelectionRow(0));
		waitFor(() -> candle.fw.pres.CNPClientMgr.isWorkspaceSwitchInProgress() ? null : ws);
		showWorkspace(ws, name);
		return waitFor(() -> {
			JTable[] t = new JTable[1];
			// The name check and the search run on the EDT, and the array carries the table out of
			// the task.
			now(() -> t[0] = name.equals(ws.getName()) ? find((Container) ws.getComponent(), JTable.class) : null);
			// null keeps the wait going until the view shows the given number of rows.
			return t[0] != null && t[0].getRowCount() == rows ? t[0] : null;
		});
	}

	/** The editor's Create New Query on the NT_System table: its dialog. */
	private static Dialog createNew(Dialog editor) throws Exception {
		selectTable(find(editor, JTree.class), "NT_System");
		later(() -> button(editor, "Create New Query").doClick());
		return dialog("Create New Query");
	}

	/** Clicks the item of the main window's menus. */
	/** Selects the table of the name in the query editor's tree. */
	static void selectTable(JTree tree, String name) throws Exception {
		now(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				if (tree.convertValueToText(tree.getPathForRow(i).getLastPathComponent(), false, false, false, i, false).equals(name))
					tree.setSelectionRow(i);
		});
	}

	private static java.util.List<String> text(JTree tree) {
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++)
			rows.add(tree.convertValueToText(tree.getPathForRow(i).getLastPathComponent(), false, false, false, i, false));
		return rows;
	}

	private static Object ask(String type, String id) throws Exception {
		PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, type, id);
		r.execute();
		return r.getResult();
	}
}
