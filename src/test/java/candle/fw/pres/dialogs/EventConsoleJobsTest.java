package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.BrowserHelpTest.tipped;
import static candle.fw.pres.dialogs.BrowserHelpTest.window;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.frame;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static candle.fw.pres.dialogs.ClientSession.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Adapter;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.CommonEventAdapter;
import candle.fw.pres.adapters.UMCAdapter;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The event console as a user runs it: logged on to the stand-in, the enterprise's event console
 * workspace chosen in the gallery; situation events listed as they open, acknowledged with a note,
 * closed and reset from the row's menu; an event's properties.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventConsoleJobsTest {
	/**
	 * Shared by the jobs, which run in name order: each job relies on the console and situations
	 * that earlier jobs leave behind.
	 */
	private static Workspace ws;
	private static CommonEventAdapter console;

	@BeforeClass
	public static void start() throws Exception {
		ws = ClientSession.logOn();
		console = openConsole();
		// Polls until the console's model is set.
		waitFor(() -> console.getContext().getModel()); // the console's events are in
	}

	/** The enterprise's event console, chosen in the workspace gallery (a new one). */
	static CommonEventAdapter openConsole() throws Exception {
		BrowserHelpTest.menu("Show Workspace Gallery...");
		later(ClientSession.thumb("Enterprise Event Console")::doClick); // the gallery's thumb nails may be laid out anew while it opens
		return waitFor(() -> ClientSession.onEdt(() -> { // the adapters as the event thread has set them up
			for (Component c : ClientSession.all(frame()))
				if (c instanceof JTable && c.isShowing() && ws.getAdapter(c) instanceof CommonEventAdapter && ws.getAdapter(c) != console)
					return (CommonEventAdapter) ws.getAdapter(c);
			return null;
		}));
	}

	/** A situation started on its system opens a pure event there: it arrives in the console. */
	@Test
	public void job1ConsoleListsSituationEventsAsTheyArrive() throws Exception {
		// The first start opens the event that jobs 2 to 4 reset, acknowledge and close.
		start("Linux_Disk_Alert", "bravo:LZ");
		PBasedTable.Row row = waitFor(() -> row("Linux_Disk_Alert"));
		assertEquals("bravo:LZ", row.getProperty("SOURCE"));
		assertEquals("Y", row.getProperty("STATUS"));
	}

	/**
	 * Reset on the pure event closes it: the stand-in closes it, it leaves the console and its state the navigator's item. A sampled event offers no Reset.
	 * The workspace changed right after (the console opened anew), the reset's later refresh fails nowhere.
	 */
	@Test
	public void job2ResetClosesThePureEvent() throws Exception {
		start("NT_Processor_Busy", "Primary:BRAVO:NT");
		try {
			waitFor(() -> row("NT_Processor_Busy"));
			// A sampled event's menu has no Reset, so null comes back; the finally block stops the
			// situation again either way.
			assertNull(menu("NT_Processor_Busy", "Reset"));
		} finally {
			// The trailing 8 sends the request as 8 instead of 7; it undoes each start in these
			// jobs.
			start("NT_Processor_Busy", "Primary:BRAVO:NT", 8);
		}
		// Errors from the reset's delayed refresh happen on other threads, so the default handler
		// collects them; it is restored in the finally block.
		List<Throwable> failed = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));
		try {
			later(menu("Linux_Disk_Alert", "Reset")::doClick);
			waitFor(() -> row("Linux_Disk_Alert") == null ? true : null);
			PBased lz = ((SGraphContext) ws.getNavigator().getCurrentContext()).getNode("bravo:LZ");
			// The navigator item's -1029 property, present while the event is open on it, has to
			// clear.
			waitFor(() -> lz.getProperty("-1029") == null ? true : null);
			long reset = System.currentTimeMillis();
			// Changes the workspace before the refresh arrives, so the refresh finds the old
			// console gone.
			console = openConsole();
			// 7 s after the reset: the 5 s refresh plus 2 s of slack.
			Thread.sleep(Math.max(0, reset + 7000 - System.currentTimeMillis())); // the refresh comes 5 s after the reset
			// An empty task on the event thread lets whatever the refresh queued run before the
			// handler is restored.
			now(() -> {});
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), failed);
	}

	/** Acknowledge with a note: the stand-in keeps the note and the event shows acknowledged; the dialog opened again shows the note. */
	@Test
	public void job3AcknowledgeWithANote() throws Exception {
		// Stopping and starting again gives a fresh open event after job 2's reset.
		start("Linux_Disk_Alert", "bravo:LZ", 8);
		start("Linux_Disk_Alert", "bravo:LZ");
		later(waitFor(() -> menu("Linux_Disk_Alert", "Acknowledge..."))::doClick);
		Window ack = waitFor(() -> window(w -> ClientSession.named(w, "ACK_NEW_NOTE_TEXT", Component.class) != null));
		now(() -> ClientSession.named(ack, "ACK_NEW_NOTE_TEXT", JTextArea.class).setText("Cleaning up /home"));
		later(ClientSession.button(ack, "OK")::doClick);
		// The row object is replaced as events arrive, so the acknowledged state is polled on a
		// freshly found row.
		PBasedTable.Row acked = waitFor(() -> { // the rows are shown anew as events arrive
			PBasedTable.Row r = row("Linux_Disk_Alert");
			return r != null && "A".equals(r.getProperty("STATUS")) ? r : null;
		});
		assertEquals("sysadmin", acked.getProperty("OWNER"));
		later(waitFor(() -> menu("Linux_Disk_Alert", "Acknowledge..."))::doClick);
		// The reopened dialog shows past notes rather than a new-note field, and must not be the
		// first dialog.
		Window again = waitFor(() -> window(w -> w != ack && ClientSession.named(w, "ACK_NOTE_TEXT", Component.class) != null));
		JEditorPane notes = waitFor(() -> find(again, JEditorPane.class));
		waitFor(() -> notes.getDocument().getText(0, notes.getDocument().getLength()).contains("Cleaning up /home") ? true : null);
		later(ClientSession.button(again, "Cancel")::doClick);
	}

	/**
	 * Close with a note: the stand-in closes the acknowledged event and it leaves the console. The
	 * situation stopped and started, its new event (the console opened anew) starts with no notes.
	 */
	@Test
	public void job4CloseWithANote() throws Exception {
		later(waitFor(() -> menu("Linux_Disk_Alert", "Close..."))::doClick);
		Window close = waitFor(() -> window(w -> ClientSession.named(w, "ACK_NEW_NOTE_TEXT", Component.class) != null));
		now(() -> ClientSession.named(close, "ACK_NEW_NOTE_TEXT", JTextArea.class).setText("Space freed"));
		later(ClientSession.button(close, "OK")::doClick);
		waitFor(() -> row("Linux_Disk_Alert") == null ? true : null);
		// The new event after the stop and start must not carry over the closed event's notes.
		start("Linux_Disk_Alert", "bravo:LZ", 8);
		start("Linux_Disk_Alert", "bravo:LZ");
		console = openConsole();
		later(waitFor(() -> menu("Linux_Disk_Alert", "Acknowledge..."))::doClick);
		Window ack = waitFor(() -> window(w -> w != close && ClientSession.named(w, "ACK_NOTE_TEXT", Component.class) != null));
		JEditorPane notes = waitFor(() -> find(ack, JEditorPane.class));
		String shown = ClientSession.onEdt(() -> notes.getDocument().getText(0, notes.getDocument().getLength()));
		later(ClientSession.button(ack, "Cancel")::doClick);
		assertEquals("", shown.trim());
	}

	/** Properties of an open situation's event: its values, from the event the navigator's item holds. */
	@Test
	public void job5PropertiesShowTheEventsValues() throws Exception {
		start("NT_Processor_Busy", "Primary:BRAVO:NT");
		try {
			// The menu is only asked for once the row shows; otherwise a null would be clicked.
			later(waitFor(() -> row("NT_Processor_Busy") == null ? null : menu("NT_Processor_Busy", "Properties..."))::doClick);
			Window props = waitFor(() -> window(w -> find(w, JTable.class) != null && find(w, JTable.class).getRowCount() > 0));
			JTable values = find(props, JTable.class);
			String shown = ClientSession.onEdt(() -> { // the dialog as the event thread has filled and packed it
				String s = "";
				for (int i = 0; i < values.getRowCount(); i++)
					s += values.getValueAt(i, 0) + "=" + values.getValueAt(i, 1) + ";";
				return s;
			});
			assertTrue(shown, shown.startsWith("DELTASTAT=Y;SITNAME=NT_Processor_Busy;ATOMIZE=;ORIGINNODE=Primary:BRAVO:NT;"));
			assertEquals("NODE", values.getValueAt(6, 0)); // each row named by its column
			// The packed dialog must be at least its preferred size in both directions.
			assertTrue(props.getSize().toString(), props.getWidth() >= props.getPreferredSize().width && props.getHeight() >= props.getPreferredSize().height);
			assertTrue(shown, shown.endsWith("FULLNAME=NT Processor Busy;"));
			later(props::dispose);
		} finally {
			start("NT_Processor_Busy", "Primary:BRAVO:NT", 8);
		}
	}

	/**
	 * The universal message console (its workspace from the gallery) lists the universal messages of a
	 * situation, newest first: the message set as the situation's action in the situation editor (a
	 * category over 16 characters is refused), sent as the situation starts and opens (twice, its text changed).
	 */
	@Test
	public void job6UniversalMessagesArrive() throws Exception {
		BrowserHelpTest.menu("Show Workspace Gallery...");
		Window gallery = waitFor(() -> window(w -> tipped(w, "Universal Message Console", true) != null));
		// The gallery's thumb is found by its tooltip and clicked from a queued task.
		later(((AbstractButton) tipped(gallery, "Universal Message Console", true))::doClick);
		UMCAdapter umc = waitFor(() -> {
			for (Component c : ClientSession.all(frame()))
				if (c instanceof JTable && ws.getAdapter(c) instanceof UMCAdapter)
					return (UMCAdapter) ws.getAdapter(c);
			return null;
		});
		SituationEditorTest.logOn();
		Dialog editor = SituationEditorTest.open("bravo:LZ");
		SituationEditorTest.select("Linux Disk Alert");
		Container action = SituationEditorTest.tab("Action");
		now(() -> ClientSession.button(action, "Universal Message").doClick());
		List<JTextField> fields = waitFor(() -> {
			List<JTextField> f = new ArrayList<>();
			for (Component c : ClientSession.all(action))
				if (c instanceof JTextField && c.isShowing())
					f.add((JTextField) c);
			return f.size() == 3 ? f : null;
		}); // category, severity, message
		now(() -> fields.get(0).setText("Storage_subsystem"));
		// "Storage_subsystem" has 17 characters, one over the 16 allowed, so the field stays
		// empty.
		assertEquals("", fields.get(0).getText());
		String[] texts = { "File system filling up", "File system still filling up" };
		// Each pass applies a message text, then stops and starts the situation, so exactly one
		// more message arrives.
		for (int started = 1; started <= 2; started++) { // from stopped (the jobs above leave it started)
			// The loop counter copied into an effectively final local for the lambdas.
			int rows = started;
			now(() -> {
				fields.get(0).setText("Storage");
				fields.get(1).setText("2");
				fields.get(2).setText(texts[rows - 1]);
				ClientSession.button(editor, "Apply").doClick();
				ClientSession.button(editor, "Stop Situation").doClick();
				ClientSession.button(editor, "Start Situation").doClick();
			});
			waitFor(() -> umc.getTableComponent().getRowCount() == rows ? true : null);
		}
		PBasedTable shown = umc.getTable();
		now(() -> ClientSession.button(editor, "Stop Situation").doClick());
		later(ClientSession.button(editor, "Cancel")::doClick);
		for (int i = 0; i < 2; i++) { // the newest first
			PBased row = new PBasedTable.Row(shown, shown.getRow(i));
			assertEquals("Linux_Disk_Alert", row.getProperty("SITNAME"));
			assertEquals("bravo:LZ", row.getProperty("ORIGINNODE"));
			assertEquals("Storage", row.getProperty("CATEGORY"));
			assertEquals("2", row.getProperty("SEVERITY"));
			// Newest first: row 0 holds the second text and row 1 the first.
			assertEquals(texts[1 - i], row.getProperty("MESSAGE"));
		}
	}

	/**
	 * The console's connector status tool opens the connector status dialog: a row for each connector
	 * the stand-in has (a connector without an id is left out).
	 */
	@Test
	public void job7ConnectorStatusDialogListsTheConnectors() throws Exception {
		// Job 6 left the universal message console showing, so the event console is opened again.
		console = openConsole(); // again, after the universal message console
		AbstractButton tool = waitFor(() -> find(frame(), AbstractButton.class,
			b -> b.isShowing() && String.valueOf(b.getToolTipText()).startsWith("Open Common Event Connector Status dialog")));
		assertEquals("Open Common Event Connector Status dialog (highest-severity status is Operational)", tool.getToolTipText());
		later(tool::doClick);
		Window status = waitFor(() -> window(ClientSession.titled("Common Event Connector Status")));
		JTable rows = waitFor(() -> find(status, JTable.class, t -> t.getRowCount() > 0));
		String shown = ClientSession.onEdt(() -> { // the table as the event thread has set it: its rows come before its columns
			String s = "";
			for (int i = 0; i < rows.getRowCount(); i++)
				s += rows.getValueAt(i, 0) + "," + rows.getValueAt(i, 1) + "," + rows.getValueAt(i, 2) + ";";
			return s;
		});
		assertEquals("10,I,ITM;10,T,TEC Server;", shown); // status Operational, repository type, name
		assertTrue(ClientSession.named(status, "ShowMessageWhenStatusChange", JCheckBox.class).isSelected()); // the preference
		later(ClientSession.button(status, "Close")::doClick);
	}

	/**
	 * Hovering a navigator item's icon while a situation is open on it shows the item's flyover: its
	 * events under their severity, the situation's state (as the event's). Over the item's text, or on an item without
	 * events, none shows.
	 */
	@Test
	public void job8FlyoverListsTheItemsEvents() throws Exception {
		SGraphContext view = (SGraphContext) ws.getNavigator().getCurrentContext();
		PBased bravo = view.getNode("Primary:BRAVO:NT"), alpha = view.getNode("Primary:ALPHA:NT");
		start("NT_Processor_Busy", "Primary:BRAVO:NT");
		try {
			waitFor(() -> bravo.getProperty("-1029"));
			// Hovering over the item's text gives no flyover.
			assertNull(hover(view, bravo, false));
			String flyover = hover(view, bravo, true);
			assertTrue(flyover, flyover.startsWith("<html><b>Primary:BRAVO:NT</b><br>"));
			assertTrue(flyover, flyover.endsWith("<br>Warning: NT_Processor_Busy (Primary:BRAVO:NT)</html>"));
			assertEquals(30, ((Number) waitFor(() -> row("NT_Processor_Busy")).getProperty("SEVERITY")).intValue()); // Warning
			// ALPHA has no open event, so it has no flyover either.
			assertNull(hover(view, alpha, true));
		} finally {
			start("NT_Processor_Busy", "Primary:BRAVO:NT", 8);
		}
		// Once stopped, the item's property clears and its flyover goes away.
		waitFor(() -> bravo.getProperty("-1029") == null ? true : null);
		assertNull(hover(view, bravo, true));
	}

	/** A severity filter of the console's tool bar chosen, then cleared again: the console lists all its events again. */
	@Test
	public void job9ClearedFilterListsAllEvents() throws Exception {
		start("NT_Processor_Busy", "Primary:BRAVO:NT");
		try {
			waitFor(() -> row("NT_Processor_Busy"));
			AbstractButton critical = waitFor(() -> find(frame(), JToggleButton.class, b -> b.isShowing() && "Critical".equals(b.getToolTipText())));
			now(critical::doClick); // the situation's event is a warning
			waitFor(() -> row("NT_Processor_Busy") == null ? true : null);
			now(critical::doClick);
			waitFor(() -> row("NT_Processor_Busy"));
		} finally {
			start("NT_Processor_Busy", "Primary:BRAVO:NT", 8);
		}
	}

	/** Opens the context menu of the situation's row; gives its item of the text (null: none). */
	static JMenuItem menu(String situation, String item) throws Exception {
		JTable table = console.getTableComponent();
		// Up to 20 tries, 200 ms apart, about 4 s, for the row to show and its popup to open.
		for (int tries = 0; tries < 20; tries++) {
			now(() -> {
				for (int i = 0; i < table.getRowCount(); i++)
					if (situation.equals(console.getRow(i).getProperty("NAME"))) {
						Rectangle r = table.getCellRect(i, 0, true);
						// A right press at 5 pixels into the row's first cell, flagged as a popup
						// trigger.
						table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
					}
			});
			Thread.sleep(200);
			for (Window w : Window.getWindows())
				for (Component c : ClientSession.all(w))
					if (c instanceof JPopupMenu && c.isShowing()) {
						JMenuItem found = null;
						for (Component i : ((JPopupMenu) c).getComponents())
							if (found == null && i instanceof JMenuItem && item.equals(((JMenuItem) i).getText()))
								found = (JMenuItem) i;
						// A popup without the item is hidden, so it does not block the next call;
						// null then means the item is absent.
						if (found == null)
							now(() -> c.setVisible(false));
						return found;
					}
		}
		// No popup showed in any try.
		throw new AssertionError("no menu");
	}

	/** The navigator tree's flyover with the pointer resting on the item's icon (or its text). */
	static String hover(SGraphContext view, PBased item, boolean onIcon) throws Exception {
		return ClientSession.onEdt(() -> {
			JTree tree = null;
			for (Enumeration<?> e = view.getAdapters(); e.hasMoreElements();) {
				Object c = ((Adapter) e.nextElement()).getComponent();
				if (c instanceof JTree)
					tree = (JTree) c;
			}
			TreePath path = new TreePath(((PBasedTree) view.getModel()).getPathForNode(item));
			tree.makeVisible(path);
			Rectangle r = tree.getPathBounds(path);
			MouseEvent moved = new MouseEvent(tree, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
				onIcon ? r.x + 2 : r.x + r.width - 2, r.y + r.height / 2, 0, false);
			tree.getToolTipText(moved); // the first move onto a row only takes the row
			return tree.getToolTipText(moved);
		});
	}

	static void start(String situation, String system, int... stop) throws Exception {
		// Sent as a SITUATION request of type 7, or of the first extra argument when one is given.
		PBasedRequest request = RequestFactory.makeRequest("SITUATION", stop.length > 0 ? stop[0] : 7, "", "");
		Array names = new Array(), on = new Array();
		names.add(situation);
		on.add(system);
		// The situation and its system each go in as a one-element array under its constraint id.
		request.putConstraint("-1053", names);
		request.putConstraint("-17005", on);
		request.execute();
	}

	/** The console's row of the situation's event, once it shows. */
	static PBasedTable.Row row(String situation) {
		JTable table = console.getTableComponent();
		for (int i = 0; i < table.getRowCount(); i++) {
			PBasedTable.Row row = console.getRow(i);
			// A row may be null while the table is being refilled.
			if (row != null && situation.equals(row.getProperty("NAME")))
				return row;
		}
		return null;
	}
}
