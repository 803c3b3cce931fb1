package candle.fw.pres.dialogs;

import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import portalserver.PortalServer;

/**
 * The client as a user starts it, logged on as sysadmin to a portal server stand-in of its own
 * (once for the tests of a run), and the ways the tests look at and work its windows.
 */
class ClientSession {
	private static Workspace workspace;

	static synchronized Workspace logOn() throws Exception {
		if (workspace != null)
			return workspace;
		System.setProperty("cnp.databus.port", String.valueOf(new PortalServer().start(0)));
		System.setProperty("cnp.ssl.active", "N");
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		CNPClientMgr.main(new String[0]);
		Window logon = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JPasswordField.class) != null)
					return w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			find(logon, JTextField.class).setText("sysadmin");
			find(logon, JPasswordField.class).setText("Adm1n-pw");
			button(logon, "OK").doClick();
		});
		return workspace = waitFor(() -> {
			WorkspaceFrame f = WorkspaceFrame.getFirstWorkspaceFrame();
			Workspace w = f == null ? null : CNPClientMgr.getWorkspace(f.getAppContext());
			return w != null && !CNPClientMgr.isWorkspaceSwitchInProgress() && "Enterprise Status".equals(w.getName()) ? w : null;
		});
	}

	/** The main window, to own the dialogs the tests open. */
	static Container frame() throws Exception {
		return (Container) logOn().getParentContainer().getComponent();
	}

	/** Runs r on the event thread without waiting: it may open a modal dialog. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static void now(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			T value = condition.call();
			if (value != null)
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The showing dialog of the title, when it shows. */
	static Dialog dialog(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					return (Dialog) w;
			return null;
		});
	}

	/** Waits for the window to close and the event that showed it to end. */
	static void closed(Window w) throws Exception {
		waitFor(() -> w.isShowing() ? null : w);
		now(() -> {});
	}

	static AbstractButton button(Container root, String text) {
		for (Component c : all(root))
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		return null;
	}

	static <T> T find(Container root, Class<T> type) {
		for (Component c : all(root))
			if (type.isInstance(c))
				return type.cast(c);
		return null;
	}

	/** The component of the name (as the panel definitions name them). */
	static <T> T named(Container root, String name, Class<T> type) {
		for (Component c : all(root))
			if (name.equals(c.getName()))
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
}
