package candle.fw.pres.dialogs;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import portalserver.PortalServer;

/** Runs the client against the portal server stand-in in this JVM and works its windows as a user does. */
final class ClientRun {
	private ClientRun() {
	}

	/** Starts the stand-in and the client and logs on through the logon dialog; answers the main window. */
	static JFrame start(String user, String password) throws Exception {
		System.setProperty("cnp.databus.port", String.valueOf(new PortalServer().start(0)));
		System.setProperty("cnp.ssl.active", "N");
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		CNPClientMgr.main(new String[0]);
		Window logon = waitFor(() -> window(w -> find(w, JPasswordField.class, c -> true) != null));
		SwingUtilities.invokeAndWait(() -> {
			find(logon, JTextField.class, c -> !(c instanceof JPasswordField)).setText(user);
			find(logon, JPasswordField.class, c -> true).setText(password);
			button(logon, "OK").doClick();
		});
		return waitFor(() -> {
			WorkspaceFrame f = WorkspaceFrame.getFirstWorkspaceFrame();
			return f != null && !CNPClientMgr.isWorkspaceSwitchInProgress() && ((JFrame) f.getComponent()).isShowing() ? (JFrame) f.getComponent() : null;
		});
	}

	/** Logs the user on at the stand-in, as the logon dialog does; the User the server gives. */
	static User logOn(String user, String password) throws Exception {
		PropertySet c = new PropertySet();
		c.putProperty("-12100", password);
		PBasedRequest r = RequestFactory.makeRequest("USER", 0, "USER", user, c);
		r.execute();
		return (User) r.getResult();
	}

	/** Clicks the menu item of the text in the frame's menu bar. */
	static void menu(JFrame frame, String text) throws Exception {
		JMenuItem item = waitFor(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
				for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
			return null;
		});
		click(item);
	}

	/** Clicks later, on the event thread, as the click may open a modal dialog. */
	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	static Dialog dialog(String title) throws Exception {
		return (Dialog) waitFor(() -> window(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())));
	}

	/** The message of the option pane showing, answered with the button. */
	static String answer(String button) throws Exception {
		JOptionPane pane = waitFor(() -> anywhere(JOptionPane.class, c -> true));
		String text = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> button(pane, button).doClick());
		return text;
	}

	static Window window(Predicate<Window> p) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && p.test(w))
				return w;
		return null;
	}

	/** The component of the type found first in a window showing. */
	static <T> T anywhere(Class<T> type, Predicate<T> p) {
		Window w = window(x -> find(x, type, p) != null);
		return w == null ? null : find(w, type, p);
	}

	static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T named(Container root, String name) {
		return (T) find(root, Component.class, c -> name.equals(c.getName()));
	}

	static <T> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : all(root))
			if (type.isInstance(c) && p.test(type.cast(c)))
				return type.cast(c);
		return null;
	}

	static List<Component> all(Container root) {
		List<Component> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			found.add(c);
			if (c instanceof Container)
				found.addAll(all((Container) c));
		}
		return found;
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = onEdt(condition);
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
