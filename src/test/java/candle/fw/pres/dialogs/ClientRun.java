package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.adapters.WorkspaceFrame;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import portalserver.PortalServer;

/**
 * Runs the client against the portal server stand-in in this JVM and works its windows as a user does:
 * ClientSession's ways, with the waits of these tests (each asked on the event thread, Boolean.FALSE
 * for not yet, up to 30 s, as ClientSession's).
 */
public final class ClientRun {
	private ClientRun() {
	}

	/** Starts the stand-in and the client and logs on through the logon dialog; answers the main window. */
	public static JFrame start(String user, String password) throws Exception {
		// The client is pointed at the port that start answers.
		ClientSession.startClient(new PortalServer().start(0));
		ClientSession.logOn(waitFor(ClientSession::logonWindow), user, password);
		return waitFor(() -> {
			WorkspaceFrame f = WorkspaceFrame.getFirstWorkspaceFrame();
			// A frame in a workspace switch may not yet show the workspace it is to have.
			return f != null && !CNPClientMgr.isWorkspaceSwitchInProgress() && ((JFrame) f.getComponent()).isShowing() ? (JFrame) f.getComponent() : null;
		});
	}

	/** Logs the user on at the stand-in, as the logon dialog does; the User the server gives. */
	public static User logOn(String user, String password) throws Exception {
		PropertySet c = new PropertySet();
		c.putProperty("-12100", password);
		// The password travels in the property set, the user as the request's name.
		PBasedRequest r = RequestFactory.makeRequest("USER", 0, "USER", user, c);
		r.execute();
		return (User) r.getResult();
	}

	/** Clicks the menu item of the text in the frame's menu bar. */
	public static void menu(JFrame frame, String text) throws Exception {
		click(waitFor(() -> ClientSession.menuItem(frame, text)));
	}

	/** Clicks later, on the event thread, as the click may open a modal dialog. */
	public static void click(AbstractButton b) {
		ClientSession.later(b::doClick);
	}

	public static Dialog dialog(String title) throws Exception {
		return (Dialog) waitFor(() -> window(ClientSession.titled(title)));
	}

	/** The message of the option pane showing, answered with the button. */
	public static String answer(String button) throws Exception {
		JOptionPane pane = waitFor(() -> anywhere(JOptionPane.class, c -> true));
		String text = String.valueOf(pane.getMessage());
		// The message is read before the button is pressed, as the press closes the pane.
		ClientSession.now(() -> button(pane, button).doClick());
		return text;
	}

	public static Window window(Predicate<Window> p) {
		return ClientSession.window(p);
	}

	/** The component of the type found first in a window showing. */
	public static <T> T anywhere(Class<T> type, Predicate<T> p) {
		// Searched twice. If the window closes between the two, the answer is null.
		Window w = window(x -> find(x, type, p) != null);
		return w == null ? null : find(w, type, p);
	}

	public static AbstractButton button(Container root, String text) {
		return ClientSession.button(root, text);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T named(Container root, String name) {
		return (T) ClientSession.named(root, name, Component.class);
	}

	public static <T> T find(Container root, Class<T> type, Predicate<T> p) {
		return ClientSession.find(root, type, p);
	}

	public static List<Component> all(Container root) {
		return ClientSession.all(root);
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		return ClientSession.onEdt(call);
	}

	public static <T> T waitFor(Callable<T> condition) throws Exception {
		// 600 tries 50 ms apart: 30 s. The condition is asked on the event thread. Boolean.FALSE
		// counts as not yet, so a boolean condition can be waited for. Any other value,
		// Boolean.TRUE too, is answered as it is.
		return ClientSession.waitFor(600, 50, () -> {
			T value = onEdt(condition);
			return Boolean.FALSE.equals(value) ? null : value;
		});
	}

	/** The ids of the members of the managed system group, as the stand-in keeps them. */
	public static String members(String group) {
		PBased list = ManagedSystemListHelper.GetManagedSystemList(group);
		List<String> ids = new ArrayList<>();
		// An unknown group gives "[]". The ids are sorted, so the text does not depend on the
		// order they are kept in: "[A, B]", for example.
		for (Enumeration e = list == null ? null : ((Array) list.getProperty("-1043")).elements(); e != null && e.hasMoreElements();)
			ids.add((String) ((PBased) e.nextElement()).getProperty("-1020"));
		Collections.sort(ids);
		return ids.toString();
	}
}
