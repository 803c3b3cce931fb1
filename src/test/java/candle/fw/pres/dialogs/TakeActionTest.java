/*
 * Drives the client's Take Action and Launch dialogs end to end through Swing. JUnit runs the jobs
 * in name order, so they share one logged-on session, the navigator tree kept by the class setup,
 * and whatever earlier jobs left on the server. Each job selects a navigator row and right-clicks
 * it through open, picks a menu item and waits for the titled dialog. Component work runs on the
 * event thread: invokeAndWait where the step returns at once, and invokeLater where a click opens
 * a modal dialog that would block the caller. Waits on windows, texts and files go through
 * waitFor, which returns once its supplier gives a non-null value.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.showing;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.RequestFactory;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Take action and launch as a user runs them: logged on to the stand-in, a managed system of the
 * navigator, its context menu, the dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TakeActionTest {
	/**
	 * Set once in start and used by open for every job.
	 */
	private static JTree navigator;

	@BeforeClass
	public static void start() throws Exception {
		Workspace ws = ClientSession.logOn();
		// The navigator's layout adapter component is searched for the tree its rows and context
		// menus belong to.
		navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
	}

	/** Stop Time Service sent to both NT systems; the status of each comes back from the stand-in. */
	@Test
	public void job1TakeAction() throws Exception {
		Window dialog = open(1, "Take Action...", "Take Action");
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JComboBox.class).setSelectedIndex(1);
			JList systems = find(dialog, JList.class);
			assertEquals(2, systems.getModel().getSize());
			systems.setSelectionInterval(0, 1);
			// Of the dialog's text fields, the one not holding the action's name is its command
			// field.
			assertEquals("net stop w32time", find(dialog, JTextField.class, f -> !"Stop Time Service".equals(f.getText())).getText());
			button(dialog, "OK").doClick();
		});
		Window status = dialog("Action Status");
		// The text is taken only once BRAVO shows, so the exact comparison sees both systems'
		// lines and not just ALPHA's.
		String shown = waitFor(() -> find(status, JTextArea.class).getText().contains("BRAVO") ? find(status, JTextArea.class).getText() : null);
		assertEquals("Stop Time Service: Primary:ALPHA:NT: Return code 0: net stop w32time\n"
			+ "Primary:BRAVO:NT: Return code 0: net stop w32time", shown);
		// Asks the server for the action sent to Primary:BRAVO:NT; its result must be a
		// one-element JGL Array holding the command.
		candle.fw.model.PBasedRequest sent = RequestFactory.makeRequest("COMMAND", 0, "ACTION", "Primary:BRAVO:NT");
		sent.execute();
		assertEquals(new com.objectspace.jgl.Array(new Object[] { "net stop w32time" }), sent.getResult());
		// Disposed on the event thread so the next job starts without the status window.
		SwingUtilities.invokeAndWait(() -> status.dispose());
	}

	/** An offline system is refused by the stand-in; with no system chosen nothing can be sent. */
	@Test
	public void job2TakeActionOnOfflineSystem() throws Exception {
		Window dialog = open(4, "Take Action...", "Take Action");
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JComboBox.class).setSelectedIndex(2);
			JList systems = find(dialog, JList.class);
			// With no system selected, OK must be disabled, so nothing can be sent.
			systems.clearSelection();
			assertFalse(button(dialog, "OK").isEnabled());
			// The false argument only skips scrolling to the value.
			systems.setSelectedValue("charlie:LZ", false);
			assertTrue(button(dialog, "OK").isEnabled());
			button(dialog, "OK").doClick();
		});
		Window status = dialog("Action Status");
		assertEquals("Disk Usage: charlie:LZ: Managed system charlie:LZ is offline: the action was not sent",
			waitFor(() -> find(status, JTextArea.class).getText().contains("charlie") ? find(status, JTextArea.class).getText() : null));
		SwingUtilities.invokeAndWait(() -> status.dispose());
	}

	/**
	 * A new action for the NT systems, an attribute inserted in its command; the same name as an
	 * action of the application is refused. Take action then offers the new one.
	 */
	@Test
	public void job3CreateAction() throws Exception {
		Window dialog = create("Restart Spooler", "net start spooler ");
		// invokeLater, because Insert Attribute opens the modal Attribute Selection dialog and
		// invokeAndWait would not return until it closed.
		SwingUtilities.invokeLater(() -> button(dialog, "Insert Attribute").doClick());
		Window attributes = dialog("Attribute Selection");
		SwingUtilities.invokeAndWait(() -> {
			JList groups = find(attributes, JList.class);
			assertEquals("[NT_System]", java.util.Arrays.toString(((javax.swing.DefaultListModel) groups.getModel()).toArray()));
			// The list other than the groups list holds the attributes; its first entry is
			// inserted as &NT_System.System_Name.
			find(attributes, JList.class, l -> l != groups).setSelectedIndex(0);
			button(attributes, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("net start spooler &NT_System.System_Name", find(dialog, JTextArea.class).getText());
			button(dialog, "OK").doClick();
		});
		// Same name as the action job1 chose from the application, so the save must be refused.
		Window again = create("Stop Time Service", "net stop w32time");
		SwingUtilities.invokeLater(() -> button(again, "OK").doClick());
		// The create dialog itself is excluded, so the wait ends only on the separate refusal
		// dialog.
		Window refused = window(w -> w != again && label(w, "An action named Stop Time Service already exists for the application ") != null);
		assertEquals("Take Action", ((Dialog) refused).getTitle());
		SwingUtilities.invokeAndWait(() -> {
			refused.dispose();
			// After the refusal the create dialog stays open, and Cancel then discards the
			// duplicate.
			assertTrue(again.isShowing());
			button(again, "Cancel").doClick();
		});
		Window take = open(1, "Take Action...", "Take Action");
		SwingUtilities.invokeAndWait(() -> {
			JComboBox actions = find(take, JComboBox.class);
			// The action just created is expected as the combo's last item.
			actions.setSelectedIndex(actions.getItemCount() - 1);
			assertEquals("Restart Spooler", actions.getSelectedItem().toString());
			assertEquals("net start spooler &NT_System.System_Name", find(take, JTextField.class, f -> !"Restart Spooler".equals(f.getText())).getText());
			button(take, "Cancel").doClick();
		});
	}

	/**
	 * A launch definition for this system only, starting in a folder chosen with the file chooser:
	 * "mkdir &hostname" runs there with the system's host name substituted.
	 */
	@Test
	public void job4DefineAndLaunch() throws Exception {
		// mkdir runs with this folder as its start-in folder, so the launch creates the folder
		// named after the host, ALPHA, inside it.
		java.io.File folder = java.nio.file.Files.createTempDirectory("launch").toFile();
		Window dialog = open(1, "Launch...", "Create or Edit Launch Definitions");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Show host name", find(dialog, JList.class).getSelectedValue().toString());
			button(dialog, "Create New").doClick();
			text(dialog, "TEXT_NAME").setText("Make host folder");
			text(dialog, "TEXT_TARGET").setText("mkdir");
			text(dialog, "TEXT_ARGUMENTS").setText("&hostname");
		});
		SwingUtilities.invokeLater(() -> button(dialog, "Advanced...").doClick());
		Window advanced = dialog("Advanced Options for Launch Definition");
		SwingUtilities.invokeAndWait(() -> {
			button(advanced, "This item only").doClick();
			button(advanced, "OK").doClick();
		});
		// nth skips two matching buttons, so this is the third Browse... button, the one for the
		// start-in folder.
		SwingUtilities.invokeLater(() -> nth(dialog, "Browse...", 2).doClick());
		Window chooser = dialog("Select files for directories for Launch Definition");
		SwingUtilities.invokeAndWait(() -> {
			find(chooser, javax.swing.JFileChooser.class).setSelectedFile(folder);
			button(chooser, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			// The chooser's folder path must be copied into the start-in field.
			assertEquals(folder.getPath(), text(dialog, "TEXT_STARTIN").getText());
			button(dialog, "Apply").doClick();
			assertEquals("Make host folder", find(dialog, JList.class).getSelectedValue().toString());
			button(dialog, "Launch").doClick();
		});
		// Polls until the folder exists; a launch that never runs fails in waitFor rather than
		// here.
		assertTrue(waitFor(() -> new java.io.File(folder, "ALPHA").isDirectory() ? Boolean.TRUE : null));
		assertFalse(dialog.isShowing());
	}

	/**
	 * Evaluating shows the arguments substituted; a navigator item has no substitutable items to
	 * browse, and a definition without a name is refused.
	 */
	@Test
	public void job5LaunchMistakes() throws Exception {
		// Row 2's system is BRAVO, the host name the evaluated arguments must show.
		Window dialog = open(2, "Launch...", "Create or Edit Launch Definitions");
		SwingUtilities.invokeLater(() -> button(dialog, "Evaluate...").doClick());
		Window evaluated = dialog("Evaluated Launch Defintion Arguments");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("BRAVO", text(evaluated, "TEXT_ARGUMENTS").getText());
			button(evaluated, "Cancel").doClick();
		});
		SwingUtilities.invokeLater(() -> nth(dialog, "Browse...", 1).doClick());
		Window browse = dialog("Select Browse Option");
		// Both clicks go through invokeLater, since OK opens the modal message that dismiss then
		// closes.
		SwingUtilities.invokeLater(() -> {
			button(browse, "Substitutable Items").doClick();
			button(browse, "OK").doClick();
		});
		dismiss("There are no substitutable items.");
		SwingUtilities.invokeAndWait(() -> button(dialog, "Create New").doClick());
		// Create New leaves the name empty, so OK is refused and the dialog must stay showing.
		SwingUtilities.invokeLater(() -> button(dialog, "OK").doClick());
		dismiss("The launch definition name is not valid.");
		assertTrue(dialog.isShowing());
		SwingUtilities.invokeAndWait(() -> button(dialog, "Cancel").doClick());
	}

	/**
	 * A new action whose save fails on the connection (the server gone) is shown as failed and kept
	 * in its dialog; with the server back, OK saves it once.
	 */
	@Test
	public void job6SaveFailureKeepsTheAction() throws Exception {
		Window dialog = create("Restart Spooler Later", "net start spooler");
		String port = System.getProperty("cnp.databus.port");
		// Port 0 binds a free port; the socket closes on leaving the try, so the property names a
		// port where nothing listens and the save cannot connect.
		try (java.net.ServerSocket gone = new java.net.ServerSocket(0)) {
			System.setProperty("cnp.databus.port", String.valueOf(gone.getLocalPort()));
		}
		SwingUtilities.invokeLater(() -> button(dialog, "OK").doClick());
		dismiss("The operation failed: Portal server ");
		Window alert = dialog("Tivoli Enterprise Portal Server Status Alert");
		SwingUtilities.invokeAndWait(() -> button(alert, "OK").doClick());
		// The original port is restored before retrying, so the second OK reaches the server.
		System.setProperty("cnp.databus.port", port);
		// The dialog is kept after the failure; its OK enabled again shows it is ready to save.
		waitFor(() -> button(dialog, "OK").isEnabled() ? dialog : null);
		assertEquals("Restart Spooler Later", find(dialog, JTextField.class).getText());
		SwingUtilities.invokeLater(() -> button(dialog, "OK").doClick());
		ClientSession.closed(dialog);
		candle.fw.model.PBasedRequest table = RequestFactory.makeRequest("COMMAND", 0, "COMMAND", "CCT-COMMAND_TABLE");
		table.execute();
		candle.fw.model.PBasedTable actions = (candle.fw.model.PBasedTable) table.getResult();
		int saved = 0;
		// Column 1 of the command table holds the action name; exactly one row proves the failed
		// attempt left no copy behind.
		for (int i = 0; i < actions.getRowCount(); i++)
			if ("Restart Spooler Later".equals(actions.getCell(i, 1)))
				saved++;
		assertEquals(1, saved);
	}

	private static void dismiss(String message) throws Exception {
		// Waits for any dialog with a label starting with the message, then presses its OK.
		Window shown = window(w -> label(w, message) != null);
		SwingUtilities.invokeAndWait(() -> button(shown, "OK").doClick());
	}

	private static JTextField text(Container root, String name) {
		return named(root, name, JTextField.class);
	}

	/** Edit Action on the first system, creating a new action of the name and command typed. */
	private static Window create(String name, String command) throws Exception {
		open(1, "Edit Action...", "Edit Action");
		Window prompt = dialog("Select Action");
		SwingUtilities.invokeLater(() -> button(prompt, "OK").doClick());
		// Waits until the action combo is filled, so the fields below are not set before the
		// dialog has loaded.
		Window dialog = window(ClientSession.titled("Create New Action").and(w -> find(w, JComboBox.class).getItemCount() > 0));
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = find(dialog, JTextField.class);
			field.setText(name);
			find(dialog, JTextArea.class).setText(command);
			// setText fires no key events, so a key release is dispatched for the name field's key
			// listeners to see the typed name.
			field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_A, 'a'));
		});
		return dialog;
	}

	static String label(Container root, String start) {
		// String.valueOf turns a null label text into "null", so the startsWith test never throws;
		// null is returned when no label matches.
		javax.swing.JLabel l = find(root, javax.swing.JLabel.class, c -> String.valueOf(c.getText()).startsWith(start));
		return l == null ? null : l.getText();
	}

	/** Opens the context menu of the navigator's row and runs its item; gives the dialog it opens. */
	static Window open(int row, String item, String title) throws Exception {
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(row));
		JMenuItem menu = null;
		// Up to 20 tries, 300 ms apart; a try is skipped while a workspace switch is in progress,
		// because the menu would not be built yet.
		for (int tries = 0; menu == null && tries < 20; tries++) {
			Thread.sleep(300);
			if (CNPClientMgr.isWorkspaceSwitchInProgress())
				continue;
			SwingUtilities.invokeAndWait(() -> {
				Rectangle r = navigator.getRowBounds(row);
				// A right-button press 5 pixels inside the row's bounds, flagged as a popup
				// trigger, so the tree opens its context menu.
				navigator.dispatchEvent(new MouseEvent(navigator, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			});
			Thread.sleep(300);
			menu = showing(JMenuItem.class, item);
		}
		// invokeLater, because the menu item opens a modal dialog.
		SwingUtilities.invokeLater(menu::doClick);
		return dialog(title);
	}

	/** The dialog showing that passes the test, once it shows. */
	static Window window(java.util.function.Predicate<Window> test) throws Exception {
		// Only Dialog windows are considered, so frames never match.
		return waitFor(() -> ClientSession.window(w -> w instanceof Dialog && test.test(w)));
	}

	/** The button of the text after the first n of it. */
	static AbstractButton nth(Container root, String text, int n) {
		// Matching buttons are taken in the order all(root) returns them; n = 0 gives the first,
		// and null comes back when fewer than n + 1 match.
		return all(root).stream().filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())).skip(n)
			.map(AbstractButton.class::cast).findFirst().orElse(null);
	}
}
