package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.frame;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.menu;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.onEdt;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.pres.Adapter;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringJoiner;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests run in name order: aViewsOwn..., then keptWith..., then pageSize..., after the
 * workspace has been saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PullsizeDialogTest {

	/**
	 * The page size of the NT Systems table view, from its properties' Query sheet: OK keeps a number of rows only when
	 * it is a whole number above 0; 1 row becomes the view's pull size, and the view shows one row; all rows is -1.
	 */
	@Test
	public void pageSizeIsAWholeNumberOfRowsOrAll() throws Exception {
		JTable view = QueryJobTest.enterpriseTable("NT Systems");
		Adapter adapter = ClientSession.logOn().getAdapter(view);
		Dialog size = pageSize(adapter);
		JTextField rows = named(size, "PULLSIZE", JTextField.class);
		now(() -> named(size, "ROWS", JRadioButton.class).doClick());
		// Neither "0" nor "ten" is a whole number above 0. OK leaves the dialog showing for both.
		for (String typed : new String[] { "0", "ten" }) {
			now(() -> {
				rows.setText(typed);
				button(size, "OK").doClick();
			});
			assertTrue(size.isShowing());
		}
		now(() -> {
			rows.setText("1");
			button(size, "OK").doClick();
		});
		// The number takes effect only after the page size dialog closes and its owner, the
		// properties dialog, is closed with OK.
		closed(size);
		ok(size.getOwner());
		// The view showed 2 rows. With a pull size of 1 it shows one row.
		waitFor(() -> view.getRowCount() == 1 ? view : null);
		// The pull size is kept as Integer 1 on the adapter's context. All rows is kept as -1 (see
		// below).
		assertEquals(Integer.valueOf(1), ((PBased) adapter.getContext().getProperty("-2000")).getProperty("-2508"));

		Dialog again = pageSize(adapter);
		// The dialog opens again on the number last kept.
		assertEquals("1", named(again, "PULLSIZE", JTextField.class).getText());
		now(() -> {
			named(again, "ALL", JRadioButton.class).doClick();
			button(again, "OK").doClick();
		});
		closed(again);
		ok(again.getOwner());
		waitFor(() -> view.getRowCount() == 2 ? view : null);
		assertEquals(Integer.valueOf(-1), ((PBased) adapter.getContext().getProperty("-2000")).getProperty("-2508"));
	}

	/**
	 * The page size is kept with the workspace: Linux Disks' view asks for 2 of its 3 rows, NT Processor History
	 * Table's (a history view) for 4 of its 6; saved (File > Save Workspace), each shows those rows again after NT
	 * Systems, and its dialog the number.
	 */
	@Test
	public void keptWithTheWorkspace() throws Exception {
		// Each entry holds the view's name, the rows it shows at first, and the pull size typed.
		for (Object[] v : new Object[][] { { "Linux Disks", 3, "2" }, { "NT Processor History Table", 6, "4" } }) {
			String name = (String) v[0], pull = (String) v[2];
			JTable view = QueryJobTest.enterpriseTable(name, (Integer) v[1]);
			Dialog size = pageSize(ClientSession.logOn().getAdapter(view));
			now(() -> {
				named(size, "ROWS", JRadioButton.class).doClick();
				named(size, "PULLSIZE", JTextField.class).setText(pull);
				button(size, "OK").doClick();
			});
			closed(size);
			ok(size.getOwner());
			// The view then shows as many rows as the pull size: 2 of 3 and 4 of 6.
			waitFor(() -> String.valueOf(view.getRowCount()).equals(pull) ? view : null);
			menu(frame(), "Save Workspace");
			// Moving to NT Systems and back reloads the view from the saved workspace.
			QueryJobTest.enterpriseTable("NT Systems");
			Dialog kept = pageSize(ClientSession.logOn().getAdapter(QueryJobTest.enterpriseTable(name, Integer.parseInt(pull))));
			assertTrue(named(kept, "ROWS", JRadioButton.class).isSelected());
			assertEquals(pull, named(kept, "PULLSIZE", JTextField.class).getText());
			now(() -> button(kept, "Cancel").doClick());
			closed(kept);
			// The properties dialog is left with Cancel, so nothing more is changed before the
			// next view.
			later(() -> button(kept.getOwner(), "Cancel").doClick());
			closed(kept.getOwner());
		}
	}

	/**
	 * A view's own Properties open on the view: a row's Properties... and Ctrl+R typed in the view select NT System
	 * in the dialog's tree, whose rows each stand on a line of their own.
	 */
	@Test
	public void aViewsOwnPropertiesOpenOnTheView() throws Exception {
		JTable view = QueryJobTest.enterpriseTable("NT Systems");
		Adapter adapter = ClientSession.logOn().getAdapter(view);
		for (boolean key : new boolean[] { false, true }) {
			if (key) {
				// The view must own the focus before the key is posted. Otherwise the key would go
				// to another component.
				waitFor(() -> onEdt(() -> { view.requestFocus(); return view.isFocusOwner() ? view : null; }));
				// Posting a KEY_PRESSED with Ctrl down through the event queue lets the view's own
				// key handling see Ctrl+R.
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, KeyEvent.CHAR_UNDEFINED));
			} else
				LinkJobsTest.popup(view, view.getCellRect(0, 0, true), "Properties...");
			Dialog props = dialog("Properties - NT Systems");
			JTree tree = find(props, JTree.class);
			// The selected node must be the view's adapter itself, not an equal copy.
			waitFor(() -> onEdt(() -> tree.getSelectionPath() != null && tree.getSelectionPath().getLastPathComponent() == adapter ? tree : null));
			assertEquals("0 Enterprise, 1 Views, 2 Table, 3 NT System", onEdt(() -> {
				StringJoiner rows = new StringJoiner(", ");
				for (int i = 0; i < tree.getRowCount(); i++)
					rows.add(tree.getRowBounds(i).y / tree.getRowBounds(0).height + " " + ((PBased) tree.getPathForRow(i).getLastPathComponent()).getProperty("-1022"));
				return rows.toString();
			}));
			later(() -> button(props, "Cancel").doClick());
			closed(props);
		}
	}

	/** The view's page size dialog: its properties (Edit > Properties...), the Query sheet's button. */
	private static Dialog pageSize(Adapter view) throws Exception {
		Dialog props = (Dialog) ClientSession.properties(view);
		// The page size button is pressed later, off this thread, because the modal dialog it
		// shows would block a call waited on here.
		later(waitFor(() -> button(props, "View-level Page Size"))::doClick);
		return dialog("View-level Page Size");
	}

	/** The properties dialog's OK. */
	private static void ok(java.awt.Window props) throws Exception {
		later(() -> button(props, "OK").doClick());
		closed(props);
	}
}
