package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;
import candle.fw.pres.adapters.TerminalScript;
import candle.fw.resources.KfwBundle;

import com.ibm.eNetwork.beans.HOD.Terminal;
import com.webrenderer.swing.IMozillaBrowserCanvas;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The terminal emulator as a user runs it: the enterprise's Terminal Emulator workspace (chosen in
 * the gallery), its connection dialog, typing on the terminal, its properties page, the
 * credentials for values fetched from the query; then a script recorded, edited and played.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TerminalJobsTest {
	static Workspace ws;
	static Terminal terminal;

	/**
	 * Cancel closes the connection dialog, with a port that is no number or with values fetched
	 * from the query, and connects nowhere. A blank host is refused; the host, port and type given
	 * connect. In the view's properties a port that is no number is refused, another one connects again, and values fetched from the query
	 * connect to the managed system's host with the user's credentials.
	 */
	@Test
	public void job1OpenTheTerminalEmulator() throws Exception {
		ws = logOn();
		menu(frame(), "Show Workspace Gallery...");
		later(thumb("Terminal Emulator")::doClick);
		Dialog cancelled = dialog("Terminal Emulator Configuration");
		terminal = find(frame(), Terminal.class);
		now(() -> texts(cancelled).get(1).setText("23x"));
		later(() -> button(cancelled, "Cancel").doClick());
		closed(cancelled);
		status("Connection Failed ( host: <nohost>, port: 23, luGroup: , termType: IBM 3270 (24x80) )");
		click("Connection");
		Dialog query = dialog("Terminal Emulator Configuration");
		later(() -> {
			button(query, "Fetch values from a query").doClick();
			button(query, "Cancel").doClick();
		});
		closed(query);
		click("Connection");
		Dialog config = dialog("Terminal Emulator Configuration");
		now(() -> {
			texts(config).get(1).setText("2023");
			find(config, JComboBox.class).setSelectedItem("IBM 3270 (24x80)");
		});
		later(() -> button(config, "OK").doClick());
		waitFor(() -> label(config, "A host name is required."));
		assertTrue(config.isShowing());
		now(() -> texts(config).get(0).setText("mvs1.example.com"));
		later(() -> button(config, "OK").doClick());
		closed(config);
		status("Connected ( host: mvs1.example.com, port: 2023, luGroup: , termType: IBM 3270 (24x80) )");
		type("LOGON OPS1\n");
		screen("LOGON OPS1");
		JTextArea screen = find(terminal, JTextArea.class); // PF3 is the terminal's, not the client's File > Exit
		later(() -> screen.dispatchEvent(new KeyEvent(screen, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED)));
		now(() -> {});
		assertNull(onEdt(() -> showing(JOptionPane.class, null)));
		click("Connection");
		status("Disconnected");
		click("Connection");
		status("Connected ( host: mvs1.example.com, port: 2023, luGroup: , termType: IBM 3270 (24x80) )");

		Window props = properties(ws.getAdapter(terminal));
		TerminalConnectionPanel connection = waitFor(() -> {
			TerminalConnectionPanel shown = find(props, TerminalConnectionPanel.class);
			return shown != null && shown.isShowing() ? shown : null;
		});
		assertNotNull(find(props, TerminalScriptsPanel.class));
		assertEquals("mvs1.example.com", texts(connection).get(0).getText());
		now(() -> texts(connection).get(1).setText("99x"));
		later(button(props, "Apply")::doClick);
		waitFor(() -> label(connection, "The port must be a number."));
		now(() -> texts(connection).get(1).setText("992"));
		later(button(props, "Apply")::doClick);
		status("Connected ( host: mvs1.example.com, port: 992, luGroup: , termType: IBM 3270 (24x80) )");
		now(button(connection, "Fetch values from a query")::doClick);
		later(button(props, "OK")::doClick);
		Dialog user = dialog("Terminal session user credentials");
		assertEquals("ALPHA", texts(user).get(1).getText());
		now(() -> {
			texts(user).get(0).setText("ops1");
			find(user, JPasswordField.class).setText("s3cret");
			button(user, "Store these values for this target").doClick();
			button(user, "OK").doClick();
		});
		status("Connected ( host: ALPHA, port: 23, luGroup: , termType: IBM 3270 (24x80) )");
		closed(props);
	}

	/** Connected with the host and port of the view's state (no values fetched from the query), the terminal is given them. */
	@Test
	public void job1aTheTerminalIsGivenTheHostAndPortOfTheView() throws Exception {
		Window props = properties(ws.getAdapter(terminal));
		TerminalConnectionPanel connection = waitFor(() -> {
			TerminalConnectionPanel shown = find(props, TerminalConnectionPanel.class);
			return shown != null && shown.isShowing() ? shown : null;
		});
		now(button(connection, "Use the values from this dialog")::doClick);
		later(button(props, "Apply")::doClick);
		status("Connected ( host: mvs1.example.com, port: 992, luGroup: , termType: IBM 3270 (24x80) )");
		assertEquals("mvs1.example.com:992", onEdt(() -> terminal.getHost() + ":" + terminal.getPort()));
		now(button(connection, "Fetch values from a query")::doClick);
		later(button(props, "OK")::doClick);
		Dialog user = dialog("Terminal session user credentials");
		now(() -> button(user, "OK").doClick());
		status("Connected ( host: ALPHA, port: 23, luGroup: , termType: IBM 3270 (24x80) )");
		closed(props);
	}

	/**
	 * A local script recorded (a timeout of 0 refused), edited to log on with the user given and
	 * played; the product provided script can't be deleted nor altered.
	 */
	@Test
	public void job2RecordEditAndPlayAScript() throws Exception {
		click("Record New Script");
		Dialog prompt = dialog("Record New Script");
		now(() -> {
			texts(prompt).get(0).setText("logon");
			texts(prompt).get(1).setText("0");
			button(prompt, "OK").doClick();
		});
		assertNotNull(label(prompt, "The timeout must be a number of seconds."));
		now(() -> {
			texts(prompt).get(1).setText("1");
			button(prompt, "OK").doClick();
		});
		status("Recording: logon");
		type("\u001bLOGON OPS1\n");
		click("Stop Script");
		status("Connected ( host: ALPHA, port: 23, luGroup: , termType: IBM 3270 (24x80) )");

		click("Manage Scripts");
		Dialog manage = dialog("Manage Scripts");
		JList scripts = find(manage, JList.class);
		waitFor(() -> scripts.getModel().getSize() == 2 ? scripts : null);
		assertEquals(" logon", scripts.getModel().getElementAt(0).toString());
		assertEquals("Logoff", scripts.getModel().getElementAt(1).toString());
		now(() -> scripts.setSelectedIndex(1));
		assertFalse(button(manage, "Delete").isEnabled());
		now(() -> scripts.setSelectedIndex(0));
		later(() -> button(manage, "Open").doClick());
		Dialog editor = dialog("Edit Script -  logon");
		JTextArea text = find(editor, JTextArea.class);
		assertEquals("SendKey(\"CLEAR\");\nWaitForScreen();\nSetString(\"LOGON OPS1\",1,1);\nSetCursor(1,11);\nSendKey(\"ENTER\");\n"
			+ "WaitForScreen();\n", text.getText());
		now(() -> text.setText(text.getText().replace("\"LOGON OPS1\"", "\"LOGON \" + USERID")));
		menu(editor, "Save");
		menu(editor, "Exit");
		closed(editor);
		later(() -> button(manage, "Run").doClick());
		screen("LOGON ops1");
		status("Connected ( host: ALPHA, port: 23, luGroup: , termType: IBM 3270 (24x80) )");

		now(() -> scripts.setSelectedIndex(1));
		later(() -> button(manage, "Open").doClick());
		Dialog product = dialog("Edit Script - Logoff");
		now(() -> find(product, JTextArea.class).append("SendKey(\"PA1\");\n"));
		menu(product, "Save");
		Dialog refused = dialog("Script Save/Delete Failed");
		assertNotNull(label(refused, "Product provided script: Logoff, can not be deleted or altered."));
		now(() -> button(refused, "OK").doClick());
		menu(product, "Exit");
		closed(product);
		now(() -> button(manage, "OK").doClick());
	}

	/**
	 * The list of Manage Scripts is built anew on the event thread once a script played from it ends;
	 * closed as the script ends, the dialog is left alone.
	 */
	@Test
	public void job2aScriptsListIsBuiltAnewOnTheEventThread() throws Exception {
		List<Throwable> uncaught = new Vector<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		TerminalEmulatorAdapter adapter = (TerminalEmulatorAdapter) ws.getAdapter(terminal);
		TerminalScript.RuntimeListener closer = null;
		try {
			click("Manage Scripts");
			Dialog manage = dialog("Manage Scripts");
			JList scripts = find(manage, JList.class);
			List<Boolean> onEventThread = new Vector<>();
			now(() -> {
				scripts.getModel().addListDataListener(new ListDataListener() {
					public void intervalAdded(ListDataEvent e) {
						onEventThread.add(SwingUtilities.isEventDispatchThread());
					}

					public void intervalRemoved(ListDataEvent e) {
						onEventThread.add(SwingUtilities.isEventDispatchThread());
					}

					public void contentsChanged(ListDataEvent e) {
						onEventThread.add(SwingUtilities.isEventDispatchThread());
					}
				});
				scripts.setSelectedIndex(0);
			});
			later(() -> button(manage, "Run").doClick());
			waitFor(() -> onEventThread.size() >= 3 ? onEventThread : null); // emptied, then its two scripts
			now(() -> {});
			assertEquals("[true, true, true]", onEventThread.toString());

			closer = e -> {
				if (e.getState() == TerminalScript.ENDED)
					button(manage, "OK").doClick();
			};
			adapter.addScriptListener(closer);
			later(() -> button(manage, "Run").doClick());
			closed(manage);
			Thread.sleep(1000);
			now(() -> {});
			assertEquals("[]", uncaught.toString());
		} finally {
			adapter.removeScriptListener(closer);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** A name typed in Manage Scripts and Enter open the script only for a user who may view scripts. */
	@Test
	public void job2bEnterOnATypedNameNeedsThePermissionToView() throws Exception {
		click("Manage Scripts");
		Dialog manage = dialog("Manage Scripts");
		JTextField name = texts(manage).get(0);
		User sysadmin = UserManager.getCurrentUser();
		try {
			UserManager.setCurrentUser(ClientRun.logOn("oper", "Oper-pw1"));
			later(() -> {
				name.setText("Logoff");
				name.postActionEvent();
			});
			now(() -> {});
			assertNull(window(titled("Edit Script - Logoff")));
		} finally {
			UserManager.setCurrentUser(sysadmin);
		}
		now(() -> button(manage, "OK").doClick());
	}

	/**
	 * Delete on a name typed in Manage Scripts deletes the script of the name, and with it the
	 * startup script; a product provided one is refused and stays the startup script.
	 */
	@Test
	public void job2cDeleteATypedName() throws Exception {
		click("Manage Scripts");
		Dialog manage = dialog("Manage Scripts");
		JList scripts = find(manage, JList.class);
		JTextField name = texts(manage).get(0);
		JComboBox startup = find(manage, JComboBox.class);
		now(() -> {
			name.setText(" logon");
			startup.setSelectedItem(" logon");
			button(manage, "Delete").doClick();
			assertEquals(1, scripts.getModel().getSize());
			assertEquals("Logoff", scripts.getModel().getElementAt(0).toString());
			assertEquals("(NONE)", startup.getSelectedItem());
			name.setText("Logoff");
			startup.setSelectedItem("Logoff");
		});
		later(() -> button(manage, "Delete").doClick());
		Dialog refused = dialog("Script Save/Delete Failed");
		now(() -> button(refused, "OK").doClick());
		now(() -> {
			assertEquals("Logoff", startup.getSelectedItem());
			startup.setSelectedItem("(NONE)");
			button(manage, "OK").doClick();
		});
	}

	/**
	 * The enterprise's browser view shows a "teps" page, a request's answer: the user's name from a
	 * USER request; a page naming no object is refused, listing what it gave. Leaving the terminal's
	 * workspace saves it: the server keeps the view's connection.
	 */
	@Test
	public void job3TepsPageShowsARequestsAnswer() throws Exception {
		menu(frame(), "Show Workspace Gallery...");
		later(thumb("Enterprise Browser")::doClick);
		Dialog save = dialog("Save Workspace");
		now(() -> button(save, "Yes").doClick());
		BrowserAdapter browser = waitFor(() -> {
			BrowserAdapter.BrowserPanel p = find(frame(), BrowserAdapter.BrowserPanel.class);
			return p != null && "Enterprise Browser".equals(ws.getName()) ? p.getAdapter() : null;
		});
		PBasedRequest kept = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", "TERMINAL_EMULATOR");
		kept.execute();
		PBased state = null;
		for (java.util.Enumeration e = ((PBasedList) ((PBased) kept.getResult()).getProperty("-4001")).elements(); e.hasMoreElements();) {
			PBased adapter = (PBased) e.nextElement();
			if (TerminalEmulatorAdapter.class.getName().equals(adapter.getProperty("-1021")))
				state = (PBased) adapter.getProperty("-1029");
		}
		assertEquals(Integer.valueOf(992), state.getProperty("-5201"));
		assertEquals(Boolean.TRUE, state.getProperty("-5221"));
		BrowserHelpTest.go(browser, "teps:&request_type=USER,object_type=USER,object_id=sysadmin,response_property=-1022");
		page(browser, "System Administrator");
		BrowserHelpTest.go(browser, "teps:&request_type=USER,object_type=USER?-12000=sysadmin");
		String page = page(browser, "object_type:USER");
		assertTrue(page.contains(KfwBundle.getBundle().getString("KFWq0010d")));
		assertTrue(page.contains("-12000:sysadmin"));
	}

	/** The browser's page, once it holds the text. */
	static String page(BrowserAdapter browser, String text) throws Exception {
		IMozillaBrowserCanvas canvas = browser.getCurrentBrowserInstance();
		return waitFor(() -> canvas.getDocument().getBody().getInnerHTML().contains(text) ? canvas.getDocument().getBody().getInnerHTML() : null);
	}

	static void status(String text) throws Exception {
		JPanel view = (JPanel) terminal.getParent();
		JLabel status = (JLabel) ((BorderLayout) view.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		waitFor(() -> text.equals(status.getText()) ? status : null);
	}

	/** Waits for the terminal's first row to show the text. */
	static void screen(String text) throws Exception {
		JTextArea shown = find(terminal, JTextArea.class);
		waitFor(() -> shown.getText().startsWith(text + " ") ? shown : null);
	}

	/** Types on the terminal: characters, "\n" the Enter key, "\u001b" (Escape) the Clear key. */
	static void type(String keys) throws Exception {
		JTextArea screen = find(terminal, JTextArea.class);
		now(() -> {
			for (char c : keys.toCharArray())
				if (c == '\n' || c == '\u001b')
					screen.dispatchEvent(new KeyEvent(screen, KeyEvent.KEY_PRESSED, 0, 0, c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_ESCAPE, c));
				else
					screen.dispatchEvent(new KeyEvent(screen, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
	}

	/** Clicks the view's tool of the text (later: it may open a modal dialog). */
	static void click(String tool) throws Exception {
		ClientSession.click(terminal.getParent(), tool);
	}

	static List<JTextField> texts(Container root) {
		List<JTextField> found = new ArrayList<>();
		for (Component c : all(root))
			if (c instanceof JTextField && !(c instanceof JPasswordField))
				found.add((JTextField) c);
		return found;
	}
}
