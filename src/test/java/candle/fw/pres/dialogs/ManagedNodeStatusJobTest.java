package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.mouse;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.onEdt;
import static candle.fw.pres.dialogs.ClientSession.showing;
import static candle.fw.pres.dialogs.ClientSession.titled;
import static candle.fw.pres.dialogs.ClientSession.tool;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static candle.fw.pres.dialogs.ClientSession.window;
import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.pres.Workspace;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

/** A managed system's situations as a user manages them: from its context menu in the navigator, started and stopped. */
public class ManagedNodeStatusJobTest {
	/**
	 * The system's row is found by the property -1020 rather than its text, and the tree fills
	 * only after logon, so the search is retried.
	 */
	@Test
	public void managesTheSituationsOfAManagedSystem() throws Exception {
		Workspace workspace = ClientSession.logOn();
		JTree nav = find((Container) workspace.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// the navigator fills its tree after the logon
		int system = waitFor(() -> onEdt(() -> {
			// getRowCount grows as rows open, so this loop also opens the children of rows it has
			// just expanded.
			for (int row = 0; row < nav.getRowCount(); row++)
				nav.expandRow(row);
			for (int row = 0; row < nav.getRowCount(); row++)
				if ("logs01:UL".equals(((PBased) nav.getPathForRow(row).getLastPathComponent()).getProperty("-1020")))
					return row;
			// Null makes waitFor try again until the row is there.
			return null;
		}));
		now(() -> mouse(nav, nav.getRowBounds(system), MouseEvent.BUTTON3));
		later(waitFor(() -> showing(JMenuItem.class, "Manage Situations"))::doClick);
		// the dialog with its table, not the wait window of the same title that shows while the dialog is made
		Dialog d = (Dialog) waitFor(() -> window(titled("Manage Situation at Managed System: logs01:UL").and(w -> find(w, JTable.class) != null)));
		// read on the event thread, which fills the table a row at a time
		JTable table = waitFor(() -> onEdt(() -> find(d, JTable.class, t -> t.getRowCount() > 0 && "Name".equals(t.getColumnName(0)))));
		// Row 1 is the situation stopped below. Row 0 is read again at the end to show that only
		// the selected row changed.
		assertEquals(4, table.getRowCount());
		int row = 1;
		assertEquals("Linux Disk Full", table.getValueAt(row, 0));
		assertEquals("Started", state(table, row));
		// each situation's interval as its spinner edits it, days:hours:minutes:seconds (the seed's 300 s and 900 s)
		assertEquals("000:00:05:00", interval(d, row));
		assertEquals("000:00:15:00", interval(d, 2));
		select(table, row);
		// stop is kept so that its return to enabled can mark the end of the later request.
		AbstractButton stop = waitFor(() -> tool(d, "Stop Situation")), refresh = waitFor(() -> tool(d, "Refresh view"));
		// answering No to the warning that the request goes through another node cancels the stop;
		// the warning names it: the hub, which logs01:UL's host alpha reports through
		later(stop::doClick);
		assertEquals("The request goes through HUB_ALPHA for the Situations. Continue?",
			waitFor(() -> showing(JOptionPane.class, null)).getMessage());
		later(waitFor(() -> showing(AbstractButton.class, "No"))::doClick);
		closed(dialog("Stopping Situations"));
		later(refresh::doClick);
		// The pause gives a cancelled stop time to show if it went through anyway. Reading only
		// once refresh is enabled again waits for the refresh to finish.
		Thread.sleep(1000);
		assertEquals("Started", waitFor(() -> refresh.isEnabled() ? state(table, row) : null));
		select(table, row);
		later(waitFor(() -> tool(d, "Stop Situation"))::doClick);
		later(waitFor(() -> showing(AbstractButton.class, "Yes"))::doClick);
		// Stop turns enabled again once the request is done, and only then is the refresh worth
		// reading.
		waitFor(() -> stop.isEnabled() ? stop : null);
		later(refresh::doClick);
		waitFor(() -> "Stopped".equals(state(table, row)) ? row : null);
		assertEquals("Started", state(table, 0));
	}

	/** Clicks the row, as a user selects it. */
	static void select(JTable table, int row) throws Exception {
		now(() -> mouse(table, table.getCellRect(row, 0, true), MouseEvent.BUTTON1));
	}

	/** The Interval cell of the row as it is shown. */
	static String interval(Dialog d, int row) throws Exception {
		return onEdt(() -> {
			JTable t = find(d, JTable.class, x -> java.util.Collections.list(x.getColumnModel().getColumns()).stream().anyMatch(c -> "Interval".equals(c.getIdentifier())));
			int col = t.getColumnModel().getColumnIndex("Interval");
			// The text comes from the cell's renderer, so it is the formatted interval the user
			// sees, not the model value.
			return ((JLabel) t.prepareRenderer(t.getCellRenderer(row, col), row, col)).getText();
		});
	}

	/**
	 * The State column holds a JLabel rather than a string, so its text is the state.
	 */
	static String state(JTable table, int row) {
		return ((JLabel) table.getValueAt(row, 1)).getText();
	}
}
