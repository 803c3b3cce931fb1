package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;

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

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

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

	/** A blank host is refused; the host, port and type given connect; a port that is no number is refused in the properties. */
	@Test
	public void job1OpenTheTerminalEmulator() throws Exception {
		ws = logOn();
		menu("Show Workspace Gallery...");
		AbstractButton thumb = waitFor(() -> {
			for (Window w : Window.getWindows())
				for (Component c : w.isShowing() ? all(w) : new ArrayList<Component>())
					if (c instanceof AbstractButton && String.valueOf(((AbstractButton) c).getToolTipText()).contains("Terminal Emulator"))
						return (AbstractButton) c;
			return null;
		});
		later(thumb::doClick);
		Dialog config = dialog("Terminal Emulator Configuration");
		terminal = find(frame(), Terminal.class);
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
		click("Connection");
		status("Disconnected");
		click("Connection");
		status("Connected ( host: mvs1.example.com, port: 2023, luGroup: , termType: IBM 3270 (24x80) )");

		// its properties page, on the view as the properties dialog gives it
		TerminalEmulatorAdapter view = (TerminalEmulatorAdapter) ws.getAdapter(terminal);
		TerminalConfigPanel sheet = TerminalConfigPanel.make();
		JFrame page = new JFrame();
		now(() -> {
			sheet.setEditDef(view);
			sheet.updateFromEditState();
			page.add((Component) sheet.getComponent());
			page.pack();
			page.setVisible(true);
		});
		TerminalConnectionPanel connection = find(page, TerminalConnectionPanel.class);
		assertNotNull(find(page, TerminalScriptsPanel.class));
		assertEquals("mvs1.example.com", texts(connection).get(0).getText());
		now(() -> {
			texts(connection).get(1).setText("99x");
			assertFalse(connection.validateFields());
		});
		assertNotNull(label(connection, "The port must be a number."));
		now(() -> {
			texts(connection).get(1).setText("992");
			sheet.updateStateFromComponent();
			view.updateComponentFromState();
		});
		status("Connected ( host: mvs1.example.com, port: 992, luGroup: , termType: IBM 3270 (24x80) )");
		later(() -> {
			button(connection, "Fetch values from a query").doClick();
			sheet.updateStateFromComponent();
			view.updateComponentFromState();
		});
		Dialog user = dialog("Terminal session user credentials");
		assertEquals("ALPHA", texts(user).get(1).getText());
		now(() -> {
			texts(user).get(0).setText("ops1");
			find(user, JPasswordField.class).setText("s3cret");
			button(user, "Store these values for this target").doClick();
			button(user, "OK").doClick();
		});
		status("Connected ( host: ALPHA, port: 23, luGroup: , termType: IBM 3270 (24x80) )");
		now(() -> {
			sheet.cleanup();
			page.dispose();
		});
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
		item(editor, "Save");
		item(editor, "Exit");
		closed(editor);
		later(() -> button(manage, "Run").doClick());
		screen("LOGON ops1");
		status("Connected ( host: ALPHA, port: 23, luGroup: , termType: IBM 3270 (24x80) )");

		now(() -> scripts.setSelectedIndex(1));
		later(() -> button(manage, "Open").doClick());
		Dialog product = dialog("Edit Script - Logoff");
		now(() -> find(product, JTextArea.class).append("SendKey(\"PA1\");\n"));
		item(product, "Save");
		Dialog refused = dialog("Script Save/Delete Failed");
		assertNotNull(label(refused, "Product provided script: Logoff, can not be deleted or altered."));
		now(() -> button(refused, "OK").doClick());
		item(product, "Exit");
		closed(product);
		now(() -> button(manage, "OK").doClick());
	}

	/**
	 * A browser's "teps" page shows a request's answer: the user's name from a USER request; a page
	 * naming no object is refused, listing what it gave.
	 */
	@Test
	public void job3TepsPageShowsARequestsAnswer() throws Exception {
		BrowserAdapter[] view = new BrowserAdapter[1];
		now(() -> view[0] = new BrowserAdapter("about:blank"));
		IMozillaBrowserCanvas browser = view[0].getCurrentBrowserInstance();
		browser.loadURL("teps:&request_type=USER,object_type=USER,object_id=sysadmin,response_property=-1022");
		waitFor(() -> browser.getDocument().getBody().getInnerHTML().contains("System Administrator") ? browser : null);
		browser.loadURL("teps:&request_type=USER,object_type=USER?-12000=sysadmin");
		String page = waitFor(() -> {
			String html = browser.getDocument().getBody().getInnerHTML();
			return html.contains("object_type:USER") ? html : null;
		});
		assertTrue(page.contains(candle.fw.resources.KfwBundle.getBundle().getString("KFWq0010d")));
		assertTrue(page.contains("-12000:sysadmin"));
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
		AbstractButton b = button((Container) terminal.getParent(), tool);
		waitFor(() -> b.isEnabled() ? b : null);
		later(b::doClick);
	}

	static void menu(String text) throws Exception {
		JMenuBar bar = ((JFrame) ws.getParentContainer().getComponent()).getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					later(((JMenuItem) c)::doClick);
	}

	/** Runs the item of the text of the dialog's menus. */
	static void item(Container dialog, String text) throws Exception {
		JMenuBar bar = find(dialog, JMenuBar.class);
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					later(((JMenuItem) c)::doClick);
	}

	static List<JTextField> texts(Container root) {
		List<JTextField> found = new ArrayList<>();
		for (Component c : all(root))
			if (c instanceof JTextField && !(c instanceof JPasswordField))
				found.add((JTextField) c);
		return found;
	}

	static JLabel label(Container root, String text) {
		for (Component c : all(root))
			if (c instanceof JLabel && text.equals(((JLabel) c).getText()))
				return (JLabel) c;
		return null;
	}
}
