package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.tipped;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.Attribute;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.util.ExpressionPredicate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The function dialogs as a user opens them from a formula cell: the filter editor of a table
 * view's properties (BETWEEN, MKTIME) and the situation editor's formula (DATE; Show Formula). A
 * click on the cell edits it, the function button's menu chooses the function, a double click on
 * its argument field opens the dialog, OK writes the argument back, and leaving the cell gives
 * the table the function's predicate. (The situation editor offers MKTIME only where the group
 * has two time attributes, and BETWEEN is no situation function.)
 * <p>
 * Xvfb has no window manager: when a modal dialog closes nothing gives its owner the focus back.
 * The owner then gets it at the next focus request, and Java hands it to the window's most recent
 * focus owner; when that is outside the grid (the tree, a button), the grid's GridCellEditorRemover
 * ends the cell edit. So the tests give the window its focus back before they go on, as a window
 * manager does (activate).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FunctionDialogsTest {
	/**
	 * Built once by formula() and filters() and reused by the later jobs, which run in name order.
	 */
	private static Dialog editor, sheets;
	private static JTable formula, filters;
	/** The NT Systems table view whose Filters grid filters() gives. */
	static JTable view;

	/** What a window manager does as a dialog closes: the owner is focused again, on its last focus owner (or its first). */
	static void activate(Window w) throws Exception {
		now(() -> {
			// With no focus owner yet, the window's first focusable component takes the focus.
			Component owner = w.getMostRecentFocusOwner();
			(owner != null ? owner : w.getFocusTraversalPolicy().getInitialComponent(w)).requestFocus();
		});
		// Done only when the window is focused and the permanent focus owner lies inside it.
		waitFor(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			return w.isFocused() && owner != null && SwingUtilities.getWindowAncestor(owner) == w ? w : null;
		});
	}

	/** Clicks the cell; its editor (function button, operator button, argument field) once it edits. */
	static Container click(JTable grid, int row, int col) throws Exception {
		now(() -> {
			Rectangle r = grid.getCellRect(row, col, false);
			// Press, release and click at 5 pixels in from the cell's right edge; the click event
			// carries no button mask.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				grid.dispatchEvent(new MouseEvent(grid, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
					r.x + r.width - 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
		});
		// the editor's buttons answer once its argument field has had the focus
		return waitFor(() -> grid.isEditing() && grid.getEditingRow() == row && grid.getEditingColumn() == col
			&& ((Container) grid.getEditorComponent()).isAncestorOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()) ? (Container) grid.getEditorComponent() : null);
	}

	/**
	 * Edits the cell and chooses the function of the description from the menu of its function button; its argument
	 * field. The menu's own window may take the focus from the grid (Xvfb has no window manager), which ends the
	 * edit: the user then clicks the cell again and chooses again.
	 */
	static JTextComponent function(JTable grid, int row, int col, String description) throws Exception {
		// At most 3 tries; each starts a new edit of the cell.
		for (int tries = 1;; tries++) {
			Container cell = click(grid, row, col);
			// a time attribute's cell starts with DATE's field: the chosen function's field is another
			Component before = cell.getComponent(2);
			later(((AbstractButton) cell.getComponent(0))::doClick);
			JMenuItem item = waitFor(() -> ClientSession.showing(JMenuItem.class, description));
			later(item::doClick);
			try {
				return ClientSession.waitFor(100, 100, () -> cell.getComponent(2) != before && cell.getComponent(2) instanceof FunctorTextComponent
					&& cell.getComponent(2).hasFocus() ? (JTextComponent) cell.getComponent(2) : null);
			} catch (AssertionError e) {
				// The error is real on the last try, or when the cell is still editing (the edit
				// did not end).
				if (tries == 3 || cell.isShowing())
					throw e;
				// Closes a menu left open so the next try starts clean.
				now(MenuSelectionManager.defaultManager()::clearSelectedPath);
			}
		}
	}

	static void doubleClick(Component c) {
		// Only a CLICKED event with a count of 2 is sent. It is queued with later, because the
		// double click opens a modal dialog.
		later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
	}

	/** The user goes on to another control of the window (a click there moves the focus first): the edit ends, the table holds the cell's predicate. */
	static ExpressionPredicate leave(JTable grid, int row, int col, Component elsewhere) throws Exception {
		// Restores the window's focus first, as the class comment explains; otherwise the focus
		// request may not reach the control.
		activate((Window) grid.getTopLevelAncestor());
		now(elsewhere::requestFocus);
		waitFor(() -> grid.isEditing() ? null : grid);
		return (ExpressionPredicate) grid.getValueAt(row, col);
	}

	/** The formula grid of the situation of NT_System, with a Timestamp column added by Add conditions... */
	static JTable formula() throws Exception {
		// Built once; job4 depends on the DATE condition job3 saved in this same editor.
		if (formula != null)
			return formula;
		SituationEditorTest.logOn();
		editor = SituationEditorTest.open("Primary:BRAVO:NT");
		SituationEditorTest.select("NT Processor Busy");
		Container page = SituationEditorTest.tab("Formula");
		later(button(page, "Add conditions...")::doClick);
		Dialog pick = dialog("Attribute Selection");
		JList attributes = waitFor(() -> {
			// The attribute list is the one with 4 entries.
			for (Component c : all(pick))
				if (c instanceof JList && ((JList) c).getModel().getSize() == 4)
					return (JList) c;
			return null;
		});
		now(() -> {
			attributes.setSelectedValue(Attribute.getAttribute("NT_System.Timestamp"), false);
			button(pick, "OK").doClick();
		});
		closed(pick);
		formula = find(page, JTable.class);
		assertEquals("Timestamp", formula.getColumnName(1));
		// Gives the editor its focus back after the modal pick closed, so cell edits are not
		// ended.
		activate(editor);
		return formula;
	}

	/** The Filters grid of the NT Systems table view's properties: the Enterprise's workspace menu, then the view's Properties... */
	static JTable filters() throws Exception {
		if (filters != null)
			return filters;
		Workspace ws = ClientSession.logOn();
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		now(() -> navigator.setSelectionRow(0));
		waitFor(() -> CNPClientMgr.isWorkspaceSwitchInProgress() ? null : ws);
		later(() -> {
			JPopupMenu menu = ws.getPopup();
			for (MenuElement item : menu.getSubElements())
				if ("NT Systems".equals(((JMenuItem) item).getText()))
					((JMenuItem) item).doClick();
		});
		view = waitFor(() -> {
			JTable t = "NT Systems".equals(ws.getName()) ? find((Container) ws.getComponent(), JTable.class) : null;
			return t != null && t.getRowCount() == 2 ? t : null;
		});
		now(() -> {
			Rectangle r = view.getCellRect(0, 0, false);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				view.dispatchEvent(new MouseEvent(view, id, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		JMenuItem properties = waitFor(() -> ClientSession.showing(JMenuItem.class, "Properties..."));
		later(properties::doClick);
		sheets = dialog("Properties - NT Systems");
		JTree items = waitFor(() -> find(sheets, JTree.class));
		// The table view is the tree row whose -1022 property reads "NT System".
		int row = waitFor(() -> {
			for (int i = 0; i < items.getRowCount(); i++)
				if ("NT System".equals(((candle.fw.model.PBased) items.getPathForRow(i).getLastPathComponent()).getProperty("-1022")))
					return i;
			return null;
		});
		now(() -> items.setSelectionRow(row)); // the table view
		JTabbedPane tabs = waitFor(() -> find(sheets, JTabbedPane.class));
		now(() -> tabs.setSelectedIndex(tabs.indexOfTab("Filters")));
		filters = waitFor(() -> find((Container) tabs.getSelectedComponent(), JTable.class));
		assertEquals("Processor_Utilization, Timestamp", filters.getColumnName(1) + ", " + filters.getColumnName(3));
		// Gives the sheets their focus back after the modal opening, as for the formula grid.
		activate(sheets);
		return filters;
	}

	/** Filter editor: BETWEEN on Processor_Utilization (BRAVO's 57), its range set in its dialog; a start above the end is refused. */
	@Test
	public void job1BetweenFromTheFilterEditor() throws Exception {
		JTable grid = filters();
		JTextComponent field = function(grid, 1, 1, "See if a value is within a range");
		// Start, end and a third value that follows the dialog's check box: 0 before, 1 once it is
		// checked.
		now(() -> field.setText("10,20,0"));
		doubleClick(field);
		Dialog range = dialog("Range Parameters");
		JTextField start = find(range, JTextField.class);
		JTextField end = (JTextField) all(range).stream().filter(c -> c instanceof JTextField && c != start).findFirst().get();
		assertEquals("10 20", start.getText() + " " + end.getText());
		now(() -> {
			start.setText("50");
			end.setText("45");
			button(range, "OK").doClick();
		});
		// A start of 50 above an end of 45 keeps the dialog open.
		assertTrue("start above end is refused", range.isShowing());
		now(() -> {
			end.setText("60");
			find(range, JCheckBox.class).setSelected(true);
			button(range, "OK").doClick();
		});
		closed(range);
		assertEquals("50,60,1", field.getText());
		ExpressionPredicate taken = leave(grid, 1, 1, button(sheets, "Apply"));
		assertEquals("BETWEEN 50,60,1", taken.function() + " " + taken.value());
		assertEquals("BETWEEN(#NTSYSTEM.Processor_Utilization,50,60,1) EQ 1", taken.SQL());
	}

	/** Filter editor: DATE on the Timestamp of the BETWEEN's row, chosen in its dialog, sized to its column; Apply keeps the row of that very time (BRAVO's). */
	@Test
	public void job2DateFromTheFilterEditor() throws Exception {
		JTable grid = filters();
		JTextComponent field = (JTextComponent) click(grid, 1, 3).getComponent(2);
		// Calendar months count from 0, so 5 is June: 06/01/24 09:30:00.
		chooseDate(field, new GregorianCalendar(2024, 5, 1, 9, 30).getTime());
		assertEquals("06/01/24 09:30:00", field.getText());
		leave(grid, 1, 3, button(sheets, "Apply"));
		waitFor(() -> grid.getColumnModel().getColumn(3).getPreferredWidth() // the edited column is sized to its cells
			> grid.prepareRenderer(grid.getCellRenderer(1, 3), 1, 3).getPreferredSize().width ? grid : null);
		later(button(sheets, "Apply")::doClick);
		// Only the row with exactly that time, BRAVO's, passes the filter.
		waitFor(() -> view.getRowCount() == 1 && "Primary:BRAVO:NT".equals(String.valueOf(view.getValueAt(0, 0))) ? view : null);
	}

	/** Filter editor: MKTIME on the Timestamp, not 30 days before the current time (a row of its own); a delta that is no number is refused; Apply shows both rows. */
	@Test
	public void job2MKTimeFromTheFilterEditor() throws Exception {
		// Runs after job2DateFromTheFilterEditor, since names sort "D" before "M".
		JTable grid = filters();
		JTextComponent field = function(grid, 2, 3, "Compare Time to a time + or - delta");
		now(() -> { // the operator from its button's menu
			// The operator button is the one whose text is a comparison operator such as "=", "!="
			// or ">=".
			find((Container) grid.getEditorComponent(), AbstractButton.class, b -> b.getText().matches("[=!<>]=?")).doClick();
			for (Window w : Window.getWindows())
				for (Component c : all(w))
					if (c instanceof JMenuItem && c.isShowing() && ((JMenuItem) c).getText().endsWith(" Not equal"))
						((JMenuItem) c).doClick();
		});
		doubleClick(field);
		Dialog d = dialog("Select Time Comparison Criteria");
		JComboBox comparand = named(d, "MKTIME_COMPARAND", JComboBox.class);
		assertEquals("[Current Time]", items(comparand));
		now(() -> {
			// Index 1 gives "-" and unit index 0 gives "D", as the field's text "'-', '30D'"
			// shows.
			named(d, "MKTIME_PLUS_OR_MINUS", JComboBox.class).setSelectedIndex(1);
			named(d, "MKTIME_UNIT_TYPE", JComboBox.class).setSelectedIndex(0);
			// "ten" is no number, so OK keeps the dialog open.
			named(d, "MKTIME_UNIT_INCREMENT", JTextField.class).setText("ten");
			button(d, "OK").doClick();
		});
		assertTrue("the delta must be a number", d.isShowing());
		now(() -> {
			named(d, "MKTIME_UNIT_INCREMENT", JTextField.class).setText("30");
			button(d, "OK").doClick();
		});
		closed(d);
		assertEquals("#'*TIME', '-', '30D'", field.getText());
		ExpressionPredicate taken = leave(grid, 2, 3, button(sheets, "Apply")); // the cell takes it
		assertEquals("MKTIME '#'*TIME' - 30D'", taken.function() + " " + taken.value());
		assertEquals("MKTIME(#NTSYSTEM.Timestamp,#'*TIME', '-','30D','NE')", taken.SQL());
		later(button(sheets, "Apply")::doClick);
		// The comparison is not-equal to 30 days before now, which neither row's time is, so both
		// rows show again.
		waitFor(() -> view.getRowCount() == 2 ? view : null);
		now(() -> button(sheets, "Cancel").doClick());
	}

	/** Situation editor: a Timestamp condition takes DATE; its dialog's calendar picks the date; Apply saves it, and it shows again when reopened. */
	@Test
	public void job3DateFromTheSituationEditor() throws Exception {
		JTable grid = formula();
		Container cell = click(grid, 0, 1);
		JTextComponent field = (JTextComponent) cell.getComponent(2);
		assertTrue(field instanceof DateTextComponent);
		// Month 11 is December: 12/24/26 09:30:00.
		chooseDate(field, new GregorianCalendar(2026, 11, 24, 9, 30).getTime());
		assertEquals("12/24/26 09:30:00", field.getText());
		ExpressionPredicate taken = leave(grid, 0, 1, button(editor, "Add conditions..."));
		assertEquals("DATE 12/24/26 09:30:00", taken.function() + " " + taken.value());
		later(button(editor, "Apply")::doClick); // saved with the formula: the date with its blank one value
		assertEquals("*IF *VALUE #'NT_System.Processor_Utilization' *GE 50 *AND *DATE #NTSYSTEM.Timestamp *EQ '12/24/26 09:30:00'",
			waitFor(() -> String.valueOf(SituationEditorTest.stored("NT_Processor_Busy").getProperty("-17007a")).contains("*DATE")
				? SituationEditorTest.stored("NT_Processor_Busy").getProperty("-17007a") : null));
		// Switching to another situation and back makes the editor read the stored situation
		// again.
		SituationEditorTest.select("NT Processes High"); // reopened: the editor reads the situation again
		SituationEditorTest.select("NT Processor Busy");
		// The grid is rebuilt on reopening, so the cached one is replaced.
		formula = find(SituationEditorTest.tab("Formula"), JTable.class);
		ExpressionPredicate kept = (ExpressionPredicate) formula.getValueAt(0, 1);
		assertEquals("DATE 12/24/26 09:30:00", kept.function() + " " + kept.value());
	}

	/** Situation editor: Show Formula shows the grid's formula, the DATE condition with it, in short names, then in full; OK closes. */
	@Test
	public void job4ShowFormula() throws Exception {
		formula();
		// The button is found by its tooltip; it has no text to search by.
		AbstractButton show = (AbstractButton) all(editor).stream().filter(b -> b instanceof AbstractButton && "Show Formula".equals(((AbstractButton) b).getToolTipText())).findFirst().get();
		later(show::doClick);
		Dialog shown = dialog("Show Formula - NT Processor Busy");
		JTextArea text = waitFor(() -> find(shown, JTextArea.class));
		assertTrue("the graph's tools", tipped(shown, "Pan", false) != null && tipped(shown, "Select", false) != null && tipped(shown, "Zoom to selection", false) != null);
		// Relies on the DATE condition job3 saved.
		assertEquals("(  Processor_Utilization >= 50 AND DATE(Timestamp) == 12/24/26 09:30:00)", text.getText());
		now(find(shown, JCheckBox.class)::doClick); // the formula's detail: full names
		assertEquals("(  #'NT_System.Processor_Utilization' >= 50 AND DATE(#NTSYSTEM.Timestamp) == 12/24/26 09:30:00)", text.getText());
		now(() -> button(shown, "OK").doClick());
		closed(shown);
	}

	/** The date's dialog (a double click on the DATE field): its calendar takes the date, OK. */
	static void chooseDate(JTextComponent field, java.util.Date date) throws Exception {
		doubleClick(field);
		Dialog d = dialog("Select a Time for Comparison");
		now(() -> {
			named(d, "DATE_DATE", JCCalendarPopupAdapter.class).setValue(date);
			button(d, "OK").doClick();
		});
		closed(d);
	}

	/**
	 * Gives the items as "[a, b]"; an empty box gives just "]".
	 */
	static String items(JComboBox box) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < box.getItemCount(); i++)
			b.append(i == 0 ? "[" : ", ").append(box.getItemAt(i));
		return b.append("]").toString();
	}
}
