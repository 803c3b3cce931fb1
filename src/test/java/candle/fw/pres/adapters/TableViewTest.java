package candle.fw.pres.adapters;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.onEdt;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.ClientSession;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Table views as a user runs them: logged on to the stand-in, the Enterprise's workspace menu to a
 * table view of a query's rows; its headings sort; its properties (the sheets the Properties
 * dialog shows) filter the rows and colour cells by threshold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableViewTest {
	private static Workspace ws;
	private static JTree navigator;

	@BeforeClass
	public static void start() throws Exception {
		ws = ClientSession.logOn();
		navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
	}

	/** NT Systems and Linux Disks show their rows; heading clicks sort up, then down. */
	@Test
	public void job1TableViewShowsQueryRows() throws Exception {
		JTable disks = open("Linux Disks", 3);
		assertEquals("[bravo:LZ /, bravo:LZ /home, charlie:LZ /]", column(disks, 0, 1).toString());
		JTable nt = open("NT Systems", 2);
		assertEquals("[System_Name, Processor_Utilization, Processes, Timestamp]", headings(nt).toString());
		assertEquals("81", text(nt, 0, 2));
		clickHeading(nt, 2);
		assertEquals("[Primary:ALPHA:NT, Primary:BRAVO:NT]", column(nt, 0, -1).toString());
		clickHeading(nt, 2);
		assertEquals("[Primary:BRAVO:NT, Primary:ALPHA:NT]", column(nt, 0, -1).toString());
		clickHeading(nt, -1); // beside the headings: nothing changes
		assertEquals("112", text(nt, 0, 2));
	}

	/** Filters sheet: a value that is no number is refused; "Processes > 100" keeps BRAVO; Timestamp hidden. */
	@Test
	public void job2FilterHidesRowsAndColumns() throws Exception {
		JTable nt = open("NT Systems", 2);
		JDialog properties = properties(nt);
		JTable grid = grid(properties, "Filters");
		assertFalse(edit(grid, 1, 2, "Greater than", "abc"));
		assertTrue(edit(grid, 1, 2, "Greater than", "100"));
		SwingUtilities.invokeAndWait(() -> grid.setValueAt(new FilterState(false, true), 0, 3));
		apply(properties);
		waitFor(() -> nt.getRowCount() == 1 && nt.getColumnCount() == 3 ? nt : null);
		assertEquals("Primary:BRAVO:NT 112", text(nt, 0, 0) + " " + text(nt, 0, 2));
		SwingUtilities.invokeAndWait(() -> properties.dispose());
		JDialog again = properties(nt); // the filter kept shows again, and can be changed
		assertEquals("#NTSYSTEM.Processes > 100", String.valueOf(grid(again, "Filters").getValueAt(1, 2)));
		assertTrue(edit(grid(again, "Filters"), 1, 2, "Greater than", "50"));
		SwingUtilities.invokeAndWait(() -> again.dispose());
	}

	/** Thresholds sheet: Critical (the first row's severity) when Space_Used_Percent > 80 colours bravo /home's cell only. */
	@Test
	public void job3ThresholdColoursCells() throws Exception {
		JTable nt = open("Linux Disks", 3);
		JDialog properties = properties(nt);
		JTable grid = grid(properties, "Thresholds");
		assertEquals("Critical", String.valueOf(grid.getValueAt(0, 1)));
		assertTrue(edit(grid, 0, 4, "Greater than", "80"));
		apply(properties);
		waitFor(() -> background(nt, 1, 2).equals(ThresholdMap.getThreshold("Critical").backgroundColor()) ? nt : null);
		assertFalse(background(nt, 0, 2).equals(background(nt, 1, 2)));
		SwingUtilities.invokeAndWait(() -> properties.dispose());
	}

	/** Advanced filters (the Filters sheet's button): a count of 0 is refused; the first 1 row by Processor_Utilization descending is BRAVO's. */
	@Test
	public void job4AdvancedFilterKeepsFirstRows() throws Exception {
		JTable nt = open("NT Systems", 2);
		JDialog properties = properties(nt);
		JTable grid = grid(properties, "Filters");
		AbstractButton more = find(properties.getContentPane(), AbstractButton.class, b -> "Set Advanced Filtering Options".equals(b.getToolTipText()));
		SwingUtilities.invokeLater(() -> more.doClick());
		JDialog advanced = waitFor(() -> onEdt(() -> (JDialog) ClientSession.window(ClientSession.titled("Advanced Filters"))));
		JTextField count = find(advanced.getContentPane(), JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			find(advanced.getContentPane(), javax.swing.JCheckBox.class).doClick();
			javax.swing.JComboBox attributes = find(advanced.getContentPane(), javax.swing.JComboBox.class);
			for (int i = 0; i < attributes.getItemCount(); i++)
				if (attributes.getItemAt(i).toString().equals("Processor_Utilization"))
					attributes.setSelectedIndex(i);
			button(advanced.getContentPane(), "Descending").doClick();
			button(advanced.getContentPane(), "First").doClick();
			count.setText("0");
			button(advanced, "OK").doClick();
		});
		assertTrue(advanced.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			count.setText("1");
			button(advanced, "OK").doClick();
		});
		assertFalse(advanced.isShowing());
		apply(properties);
		waitFor(() -> nt.getRowCount() == 1 ? nt : null);
		assertEquals("Primary:BRAVO:NT 57", text(nt, 0, 0) + " " + text(nt, 0, 1));
		SwingUtilities.invokeAndWait(() -> properties.dispose());
	}

	/**
	 * View menu: Stop is offered while Refresh Now's request is out; of Refresh Every only the item chosen last is
	 * checked; Pause Refresh turns into Resume Refresh and back; 30 Seconds, kept after switching workspaces, has the
	 * view ask the stand-in again; On Demand takes Pause away.
	 */
	@Test
	public void job5RefreshEveryAsksAgain() throws Exception {
		Container frame = (Container) ws.getParentContainer().getComponent();
		open("NT Systems", 2);
		java.util.List<Object> stop = new java.util.concurrent.CopyOnWriteArrayList<>();
		ClientSession.menuItem(frame, "Stop").addPropertyChangeListener("enabled", e -> stop.add(e.getNewValue()));
		ClientSession.menu(frame, "Refresh Now");
		waitFor(() -> stop.equals(java.util.Arrays.asList(true, false)) ? stop : null);
		ClientSession.menu(frame, "30 Seconds");
		ClientSession.menu(frame, "60 Seconds");
		waitFor(() -> onEdt(() -> checked(frame).equals("[60 Seconds]") ? frame : null));
		ClientSession.menu(frame, "Pause Refresh");
		ClientSession.menu(frame, "Resume Refresh");
		ClientSession.menu(frame, "30 Seconds");
		open("Linux Disks", 3);
		JTable nt = open("NT Systems", 2);
		Object model = onEdt(() -> ws.getAdapter(nt).getContext().getModel());
		long shown = System.currentTimeMillis();
		waitFor(400, 100, () -> onEdt(() -> ws.getAdapter(nt).getContext().getModel() != model ? nt : null));
		assertTrue(System.currentTimeMillis() - shown > 20000);
		ClientSession.menu(frame, "On Demand");
		waitFor(() -> onEdt(() -> checked(frame).equals("[On Demand]") && !ClientSession.menuItem(frame, "Pause Refresh").isEnabled() ? frame : null));
	}

	/** The Filters sheet's row header (its grid's numbers) numbers a row added at the end, as the grid's Insert adds it. */
	@Test
	public void job6RowHeaderNumbersInsertedRow() throws Exception {
		JTable nt = open("NT Systems", 2);
		JDialog properties = properties(nt);
		JTable grid = grid(properties, "Filters");
		javax.swing.JScrollPane pane = (javax.swing.JScrollPane) SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, grid);
		javax.swing.JList header = onEdt(() -> (javax.swing.JList) pane.getRowHeader().getView());
		int rows = onEdt(() -> grid.getRowCount()), height = onEdt(() -> header.getPreferredSize().height);
		SwingUtilities.invokeAndWait(() -> {
			candle.fw.model.PBasedTable shown = ((TableModelAdapter) grid.getModel()).getTable();
			candle.fw.model.PBasedArray row = new candle.fw.model.PBasedArray();
			for (int i = 0; i < shown.getColumnCount(); i++)
				row.add("");
			shown.insert(shown.getRowCount(), row);
		});
		assertEquals(rows + 1, grid.getRowCount());
		assertEquals(height / rows * (rows + 1), (int) onEdt(() -> header.getPreferredSize().height));
		SwingUtilities.invokeAndWait(() -> properties.dispose());
	}

	// ---- steps -----------------------------------------------------------------------------

	/** Chooses the workspace from the Enterprise's workspace menu; its table once it has the rows. */
	private static JTable open(String workspace, int rows) throws Exception {
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(0));
		waitFor(() -> CNPClientMgr.isWorkspaceSwitchInProgress() ? null : ws);
		SwingUtilities.invokeLater(() -> {
			JPopupMenu menu = ws.getPopup();
			for (MenuElement item : menu.getSubElements())
				if (workspace.equals(((JMenuItem) item).getText()))
					((JMenuItem) item).doClick();
		});
		return waitFor(() -> onEdt(() -> {
			// the changes made to the view's properties are not saved when its workspace is left
			Window asked = ClientSession.window(w -> find(w, javax.swing.JOptionPane.class) != null);
			if (asked != null)
				button(asked, "No").doClick();
			JTable t = workspace.equals(ws.getName()) ? find((Container) ws.getComponent(), JTable.class) : null;
			return t != null && t.getRowCount() == rows && t.getColumnCount() > 2 ? t : null;
		}));
	}

	/** What the Properties dialog shows of the view: its edit adapter over the view's model. */
	private static JDialog properties(JTable view) throws Exception {
		JDialog[] dialog = new JDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			TableAdapter adapter = (TableAdapter) ws.getAdapter(view);
			EditAdapter editor = (EditAdapter) adapter.getEditAdapter(adapter.getAppContext());
			editor.setEditModel(adapter.getContext().getModel());
			editor.setEditModelContext(ws.getModelContext());
			editor.activate();
			dialog[0] = new JDialog((Frame) null, "Properties");
			dialog[0].getContentPane().add((Component) editor.getLayoutComponent());
			dialog[0].getRootPane().putClientProperty(EditAdapter.class, editor);
			dialog[0].setSize(1000, 800);
			dialog[0].setVisible(true);
		});
		return dialog[0];
	}

	private static void apply(JDialog properties) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EditAdapter editor = (EditAdapter) properties.getRootPane().getClientProperty(EditAdapter.class);
			editor.editApply(new EditEvent(editor));
		});
	}

	/** Shows the sheet's tab; its grid. */
	private static JTable grid(JDialog properties, String sheet) throws Exception {
		JTabbedPane tabs = find(properties.getContentPane(), JTabbedPane.class);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(sheet)));
		return waitFor(() -> find((Container) tabs.getSelectedComponent(), JTable.class, t -> t.isCellEditable(0, 0)));
	}

	/**
	 * Types the value into the cell's editor and picks the operator from its menu, as a user, in
	 * one turn of the event thread (focus events coming between would end the edit); true when
	 * the cell takes it.
	 */
	private static boolean edit(JTable grid, int row, int col, String operator, String value) throws Exception {
		return onEdt(() -> {
			grid.editCellAt(row, col);
			Container editor = (Container) grid.getEditorComponent();
			// the operator button answers once the value has had the focus, as when the user clicks in
			JTextField field = find(editor, JTextField.class);
			for (java.awt.event.FocusListener l : field.getFocusListeners())
				l.focusGained(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_GAINED));
			field.setText(value);
			find(editor, AbstractButton.class, b -> b.getText().matches("[=!<>]=?")).doClick();
			for (Window w : Window.getWindows())
				for (Component c : all(w))
					if (c instanceof JMenuItem && c.isShowing() && ((JMenuItem) c).getText().endsWith(" " + operator))
						((JMenuItem) c).doClick();
			if (grid.isEditing())
				grid.getCellEditor().stopCellEditing();
			boolean taken = !grid.isEditing() && !((PredicateCellRenderer) grid.getCellRenderer(row, col)).areCellsInError();
			if (grid.isEditing())
				grid.getCellEditor().cancelCellEditing();
			return taken;
		});
	}

	private static void clickHeading(JTable table, int col) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle r = col < 0 ? new java.awt.Rectangle(table.getWidth() + 50, 0, 1, 1) : table.getTableHeader().getHeaderRect(col);
			MouseEvent click = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1);
			for (java.awt.event.MouseListener l : table.getTableHeader().getMouseListeners())
				l.mouseClicked(click);
		});
		Thread.sleep(300);
	}

	// ---- looking ---------------------------------------------------------------------------

	/** The checked items of View > Refresh Every. */
	private static String checked(Container frame) {
		java.util.List<String> on = new java.util.ArrayList<>();
		for (Component c : ClientSession.menuItem(frame, "30 Seconds").getParent().getComponents())
			if (((JMenuItem) c).isSelected())
				on.add(((JMenuItem) c).getText());
		return on.toString();
	}

	private static String text(JTable t, int row, int col) throws Exception {
		return onEdt(() -> ((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(row, col), row, col)).getText());
	}

	private static java.awt.Color background(JTable t, int row, int col) throws Exception {
		return onEdt(() -> t.prepareRenderer(t.getCellRenderer(row, col), row, col).getBackground());
	}

	/** The cells of column col (and, if not -1, of also) of each row, as shown. */
	private static java.util.List<String> column(JTable t, int col, int also) throws Exception {
		java.util.List<String> cells = new java.util.ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++)
			cells.add(text(t, r, col) + (also < 0 ? "" : " " + text(t, r, also)));
		return cells;
	}

	private static java.util.List<Object> headings(JTable t) throws Exception {
		return onEdt(() -> {
			java.util.List<Object> h = new java.util.ArrayList<>();
			for (int c = 0; c < t.getColumnCount(); c++)
				h.add(t.getColumnModel().getColumn(c).getHeaderValue());
			return h;
		});
	}
}
