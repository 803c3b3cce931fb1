/*
 * Drives the whole client through Swing against an in-process PortalServer, started once for the
 * class. The tests depend on each other, and NAME_ASCENDING runs them as job1, job2, job3, job3a,
 * job3b and job4. job1 leaves the logon window open and job2 logs on through it. The later jobs
 * use the first workspace frame that job2's logon creates, and job4 ends the client. Waits go
 * through ClientSession.waitFor, and Swing state is changed on the event thread.
 */
package candle.fw.pres;

import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.label;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.ClientSession;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;

import javax.swing.JFrame;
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
 * dialog, the main window with navigator and workspace, a navigator selection, View > Resolve
 * resource ids, File > Trace Options..., closing the window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CNPClientMgrTest {
	/**
	 * Found once in start; job1 and job2 both type into this same window.
	 */
	private static Window logon;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the client starts; job3a needs the menu item it enables.
		System.setProperty("kjr.bundle.resolve", "yes"); // View offers Resolve resource ids
		// start(0) binds any free port, and the client is started against the port it returns.
		ClientSession.startClient(new PortalServer().start(0));
		logon = waitFor(ClientSession::logonWindow);
	}

	@Test
	public void job1UnknownUserIsRefused() throws Exception {
		ClientSession.logOn(logon, "nobody", "secret");
		// The expected text is resource AUTH101 of KfwMessageBundle rather than a literal, so a
		// change of wording does not break the test.
		String refused = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("AUTH101");
		assertEquals(refused, waitFor(() -> label(logon, refused)).getText());
		// A refused logon leaves the dialog up for job2's attempt.
		assertTrue(logon.isShowing());
	}

	@Test
	public void job2AdministratorGetsMainWindow() throws Exception {
		ClientSession.logOn(logon, "sysadmin", "Adm1n-pw");
		Workspace ws = waitFor(ClientSession::firstWorkspace);
		PBasedTree tree = (PBasedTree) ws.getNavigator().getCurrentContext().getModel();
		// The navigator root holds 4 children from the server's data.
		assertEquals(4, tree.childNodeCount(tree.getRootNode()));
		assertEquals("Enterprise", ((PBased) ws.getModel()).getProperty("-1022"));
		JFrame frame = (JFrame) ws.getParentContainer().getComponent();
		assertTrue(frame.isShowing());
		// The title joins the workspace name, the model's -1022 value and the user.
		assertEquals("Enterprise Status - Enterprise - sysadmin", frame.getTitle());
	}

	@Test
	public void job3NavigatorSelectionSwitchesWorkspace() throws Exception {
		Workspace ws = CNPClientMgr.getWorkspace(WorkspaceFrame.getFirstWorkspaceFrame().getAppContext());
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// Selecting row 1 leads to the workspace for Primary:ALPHA:NT, as the assertions check.
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(1));
		// Waits until no switch is in progress and the same Workspace object carries the new name,
		// so the workspace is reused rather than replaced.
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && "Managed System Status".equals(ws.getName()) ? ws : null);
		assertEquals("Primary:ALPHA:NT", ((PBased) ws.getModel()).getProperty("-1020"));
		// The workspace's own tree is found by excluding the navigator tree, and its root is the
		// selected system as well.
		JTree view = find((Container) ws.getComponent(), JTree.class, t -> t != navigator);
		assertEquals("Primary:ALPHA:NT", ((PBased) view.getModel().getRoot()).getProperty("-1020"));
	}

	/** View > Resolve resource ids unchecked: a dialog opened shows its title's resource id; checked again, the text. */
	@Test
	public void job3aResolveResourceIdsToggles() throws Exception {
		JFrame frame = (JFrame) WorkspaceFrame.getFirstWorkspaceFrame().getComponent();
		ClientSession.menu(frame, "Resolve resource ids");
		closeGallery(frame, "kfw:WORKSPACE_GALLERY_DIALOG_TITLE");
		ClientSession.menu(frame, "Resolve resource ids");
		// Once resolved again, the title includes the system selected in job3.
		closeGallery(frame, "Workspace gallery for Primary:ALPHA:NT");
	}

	/** File > Trace Options... shows the trace specification in use and applies the one typed at once. */
	@Test
	public void job3bTraceOptionsApplyAtOnce() throws Exception {
		JFrame frame = (JFrame) WorkspaceFrame.getFirstWorkspaceFrame().getComponent();
		// System.err is swapped for a buffer that captures trace output, and the finally block
		// restores it for the later tests and the runner.
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			// No specification is in use at first, so the field shows empty; Workspace=Flow is
			// typed and applied.
			assertEquals("", traceOptions(frame, "Workspace=Flow"));
			ClientSession.menu(frame, "Refresh Now");
			// Refresh Now runs Workspace.actionPerformed, and its Entry line in the buffer shows
			// that Flow tracing took effect at once.
			waitFor(() -> buf.toString().contains("candle.fw.pres.Workspace.actionPerformed(ActionAdapterEvent) Entry") ? buf : null);
			// Reopening shows the specification now in use and types an empty one in its place.
			assertEquals("Workspace=Flow", traceOptions(frame, ""));
		} finally {
			System.setErr(err);
		}
	}

	/** Opens the gallery from the View menu and closes it, once its title shows. */
	private static void closeGallery(JFrame frame, String title) throws Exception {
		ClientSession.menu(frame, "Show Workspace Gallery...");
		Dialog gallery = ClientSession.dialog(title);
		// The close is dispatched as a WINDOW_CLOSING event on the event thread, as the window's
		// close box would send it.
		SwingUtilities.invokeLater(() -> gallery.dispatchEvent(new WindowEvent(gallery, WindowEvent.WINDOW_CLOSING)));
		// Waits until the dialog is gone, so the next menu choice opens a new one.
		ClientSession.closed(gallery);
	}

	/** Opens File > Trace Options..., types the specification and presses OK: the one it showed. */
	private static String traceOptions(JFrame frame, String spec) throws Exception {
		ClientSession.menu(frame, "Trace Options...");
		Dialog options = ClientSession.dialog("Trace Options");
		JTextField field = find(options, JTextField.class);
		// Read before typing, so the return value is what the dialog showed when it opened.
		String shown = field.getText();
		ClientSession.now(() -> field.setText(spec));
		ClientSession.click(options, "OK");
		ClientSession.closed(options);
		return shown;
	}

	@Test
	public void job4ClosingTheWindowEndsTheProgram() throws Exception {
		// exit[0] stays -1 until catchingExit stores the exit status there, and the wait ends once
		// the value is non-negative.
		final int[] exit = { -1 };
		ClientSession.catchingExit(exit, () -> {
			JFrame frame = (JFrame) WorkspaceFrame.getFirstWorkspaceFrame().getComponent();
			SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			return waitFor(() -> exit[0] < 0 ? null : exit);
		});
		assertEquals(0, exit[0]);
		// Status 0 and isTerminated together show the client shut down after its window closed.
		assertTrue(CNPClientMgr.isTerminated());
	}
}
