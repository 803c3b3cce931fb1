package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import portalserver.PortalServer;

/**
 * The client as a user runs it, against the portal server stand-in: log on through the logon
 * dialog, the main window with navigator and workspace, a navigator selection, closing the window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CNPClientMgrTest {
	private static Window logon;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("cnp.databus.port", String.valueOf(new PortalServer().start(0)));
		System.setProperty("cnp.ssl.active", "N");
		// tests run before in this JVM may have left another default request exemplar
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		CNPClientMgr.main(new String[0]);
		logon = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JPasswordField.class) != null)
					return w;
			return null;
		});
	}

	@Test
	public void job1UnknownUserIsRefused() throws Exception {
		logOn("nobody", "secret");
		String refused = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("AUTH101");
		assertEquals(refused, waitFor(() -> text(logon, refused)));
		assertTrue(logon.isShowing());
	}

	@Test
	public void job2AdministratorGetsMainWindow() throws Exception {
		logOn("sysadmin", "Adm1n-pw");
		Workspace ws = waitFor(() -> {
			WorkspaceFrame f = WorkspaceFrame.getFirstWorkspaceFrame();
			Workspace w = f == null ? null : CNPClientMgr.getWorkspace(f.getAppContext());
			return w != null && !CNPClientMgr.isWorkspaceSwitchInProgress() && "Enterprise Status".equals(w.getName()) ? w : null;
		});
		PBasedTree tree = (PBasedTree) ws.getNavigator().getCurrentContext().getModel();
		assertEquals(4, tree.childNodeCount(tree.getRootNode()));
		assertEquals("Enterprise", ((PBased) ws.getModel()).getProperty("-1022"));
		JFrame frame = (JFrame) ws.getParentContainer().getComponent();
		assertTrue(frame.isShowing());
		assertEquals("Enterprise Status - Enterprise - sysadmin", frame.getTitle());
	}

	@Test
	public void job3NavigatorSelectionSwitchesWorkspace() throws Exception {
		Workspace ws = CNPClientMgr.getWorkspace(WorkspaceFrame.getFirstWorkspaceFrame().getAppContext());
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(1));
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && "Managed System Status".equals(ws.getName()) ? ws : null);
		assertEquals("Primary:ALPHA:NT", ((PBased) ws.getModel()).getProperty("-1020"));
		JTree view = find((Container) ws.getComponent(), JTree.class, navigator);
		assertEquals("Primary:ALPHA:NT", ((PBased) view.getModel().getRoot()).getProperty("-1020"));
	}

	@Test
	public void job4ClosingTheWindowEndsTheProgram() throws Exception {
		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			JFrame frame = (JFrame) WorkspaceFrame.getFirstWorkspaceFrame().getComponent();
			SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			waitFor(() -> exit[0] < 0 ? null : exit);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertTrue(CNPClientMgr.isTerminated());
	}

	static void logOn(String user, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(logon, JTextField.class).setText(user);
			find(logon, JPasswordField.class).setText(password);
			for (Component c : all(logon))
				if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
		});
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

	static String text(Container root, String text) {
		for (Component c : all(root))
			if (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText()))
				return text;
		return null;
	}

	static <T> T find(Container root, Class<T> type, Object... except) {
		for (Component c : all(root))
			if (type.isInstance(c) && (except.length == 0 || c != except[0]))
				return type.cast(c);
		return null;
	}

	static java.util.List<Component> all(Container root) {
		java.util.List<Component> found = new java.util.ArrayList<>();
		for (Component c : root.getComponents()) {
			found.add(c);
			if (c instanceof Container)
				found.addAll(all((Container) c));
		}
		return found;
	}
}
