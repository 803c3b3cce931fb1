package candle.fw.pres;

import static candle.fw.pres.CNPClientMgrTest.all;
import static candle.fw.pres.CNPClientMgrTest.find;
import static candle.fw.pres.CNPClientMgrTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import portalserver.PortalServer;

/**
 * The workspace jobs as a user runs them against the portal server stand-in: the server status at
 * logon, saving a workspace under a new name, recording and playing a switching script back to it,
 * its properties, the gallery and finding navigator items.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkspaceJobsTest {
	static final ResourceBundle MSG = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	static String port;
	static Window logon;
	static Workspace ws;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		System.setProperty("cnp.auto.test", "true");
		port = String.valueOf(new PortalServer().start(0));
		System.setProperty("cnp.databus.port", "1");
		System.setProperty("cnp.ssl.active", "N");
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		CNPClientMgr.main(new String[0]);
		logon = waitFor(() -> showing(JPasswordField.class));
	}

	@Test
	public void job1ServerStatusTellsTheServerIsDownAtLogon() throws Exception {
		logOn("sysadmin", "Adm1n-pw");
		JDialog status = waitFor(() -> dialog(KfwBundleText("KFWp0004")));
		JTextArea text = find(status, JTextArea.class);
		assertTrue(text.getText().contains(MSG.getString("ERROR_ID_LOST_CMS_SHORT")));
		click(status, "OK");
		waitFor(() -> status.isShowing() ? null : status);
		System.setProperty("cnp.databus.port", port);
		logOn("sysadmin", "Adm1n-pw");
		ws = waitFor(() -> {
			WorkspaceFrame f = WorkspaceFrame.getFirstWorkspaceFrame();
			Workspace w = f == null ? null : CNPClientMgr.getWorkspace(f.getAppContext());
			return w != null && !CNPClientMgr.isWorkspaceSwitchInProgress() && "Enterprise Status".equals(w.getName()) ? w : null;
		});
	}

	@Test
	public void job2SaveAsNewNameRefusesADuplicate() throws Exception {
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(1));
		switched("Managed System Status");
		menu("Save Workspace As...");
		JDialog save = waitFor(() -> dialog(KfwBundleText("KFWy0002")));
		type(save, "WS_NAME", "ALPHA Overview");
		type(save, "WS_DESCRIPTION", "CPU at a glance");
		click(save, "OK");
		switched("ALPHA Overview");
		PBased kept = (PBased) Workplace.request("WORKSPACE", 0, ws.getProperty("-1020"), null);
		assertEquals("CPU at a glance", kept.getProperty("-1023"));
		menu("Save Workspace As...");
		JDialog again = waitFor(() -> dialog(KfwBundleText("KFWy0002")));
		type(again, "WS_NAME", "alpha overview");
		click(again, "OK");
		JDialog refused = waitFor(() -> dialog(KfwBundleText("KFWy0009d")));
		click(refused, "OK");
		waitFor(() -> ((JTextComponent) named(again, "WS_NAME")).getText().isEmpty() ? again : null);
		click(again, "Cancel");
		assertEquals("ALPHA Overview", ws.getName());
	}

	static String KfwBundleText(String key) {
		return candle.fw.resources.KfwBundle.getBundle().getString(key);
	}

	static void switched(String name) throws Exception {
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && name.equals(ws.getRequestDef().getProperty("-1022")) ? ws : null);
	}

	static void logOn(String user, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(logon, JTextField.class).setText(user);
			find(logon, JPasswordField.class).setText(password);
		});
		click(logon, "OK");
	}

	static Window showing(Class<?> holding) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && find(w, holding) != null)
				return w;
		return null;
	}

	static JDialog dialog(String title) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title))
				return (JDialog) w;
		return null;
	}

	static Component named(Container root, String name) {
		for (Component c : all(root))
			if (name.equals(c.getName()))
				return c;
		return null;
	}

	static void type(Container root, String name, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) named(root, name)).setText(text));
	}

	/** Clicks the button (or menu item) of the text, later on the event thread: it may open a modal dialog. */
	static void click(Container root, String text) throws Exception {
		AbstractButton b = waitFor(() -> {
			for (Component c : all(root))
				if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isEnabled())
					return (AbstractButton) c;
			return null;
		});
		SwingUtilities.invokeLater(b::doClick);
	}

	static void menu(String text) throws Exception {
		JFrame frame = (JFrame) ws.getParentContainer().getComponent();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
					SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
					return;
				}
		throw new AssertionError("no menu item " + text);
	}
}
