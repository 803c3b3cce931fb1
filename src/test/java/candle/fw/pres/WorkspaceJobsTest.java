/*
 * Drives the Swing client through a single logon session against a PortalServer created here. Each
 * test carries on from the workspace, dialogs and server state the previous one left, which is why
 * the methods run in name order ("job1S…" sorts before "job1a…"). start brings up the server and
 * the client but does not set cnp.databus.port, so the first logon has no server to reach; job1
 * sets the port and captures ws, which every later job and helper reads. The helpers change
 * components on the event thread with invokeAndWait, then poll with waitFor until the expected
 * workspace, dialog or label shows. Workspace switches are confirmed through switched, which also
 * waits out any switch still in progress.
 */
package candle.fw.pres;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.click;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.label;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.dialogs.ClientSession;
import candle.fw.util.CNPGlobalAppContext;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import portalserver.PortalServer;

/**
 * The workspace jobs as a user runs them against the portal server stand-in: the server status at
 * logon, saving a workspace under a new name, recording and playing a switching script back to it,
 * its properties, the gallery, finding navigator items, the heartbeat, the default and home
 * marks that Save As and the properties give, the print preview, and deleting a workspace and
 * restoring a product-provided one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkspaceJobsTest {
	/**
	 * Holds the server-status texts that the status dialogs and the logon window are checked
	 * against.
	 */
	static final ResourceBundle MSG = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	/**
	 * Shared so that job8 can stop it and start it again on the same port.
	 */
	static PortalServer server = new PortalServer();
	/**
	 * Kept as text because it goes straight into cnp.databus.port; job8 parses it back to restart
	 * on the same port.
	 */
	static String port;
	static Window logon;
	/**
	 * Set by job1 and read by every later job and helper, so no job after job1 can run on its own.
	 */
	static Workspace ws;

	@BeforeClass
	public static void start() throws Exception {
		// The switching scripts land in this temporary home; job3 and job7 read them back from
		// user.home.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		System.setProperty("cnp.auto.test", "true");
		port = String.valueOf(server.start(0));
		ClientSession.startClient(1);
		// Every waitFor here gets a supplier that yields null until its condition holds; the first
		// non-null value it yields is used as the result.
		logon = waitFor(ClientSession::logonWindow);
	}

	@Test
	public void job1ServerStatusTellsTheServerIsDownAtLogon() throws Exception {
		// cnp.databus.port is still unset at this point, so this logon is expected to end in the
		// status dialog rather than a workspace.
		ClientSession.logOn(logon, "sysadmin", "Adm1n-pw");
		JDialog status = waitFor(() -> dialog(kfw("KFWp0004")));
		JTextArea text = find(status, JTextArea.class);
		assertTrue(text.getText().contains(MSG.getString("ERROR_ID_LOST_CMS_SHORT")));
		click(status, "OK");
		// After OK, the same lost-server text has to show as a label on the logon window, which
		// stays open for the second try.
		waitFor(() -> label(logon, MSG.getString("ERROR_ID_LOST_CMS_SHORT")));
		waitFor(() -> status.isShowing() ? null : status);
		// Only now does the client learn the server's port, so the second logon succeeds.
		System.setProperty("cnp.databus.port", port);
		ClientSession.logOn(logon, "sysadmin", "Adm1n-pw");
		ws = waitFor(ClientSession::firstWorkspace);
	}

	@Test
	public void job1aOnlyToggleItemsAreCheckBoxesAndDisabledItemsAreDisabled() throws Exception {
		Container frame = (Container) ws.getParentContainer().getComponent();
		assertFalse(ClientSession.menuItem(frame, kfw("NEW_WINDOW_TEXT")) instanceof JCheckBoxMenuItem);
		assertTrue(ClientSession.menuItem(frame, kfw("STATUS_BAR_TEXT")) instanceof JCheckBoxMenuItem);
		// PAUSE_TEXT has to be present but disabled; a toggle item such as the status bar is a
		// check box, while a plain action such as a new window is not.
		assertFalse(ClientSession.menuItem(frame, kfw("PAUSE_TEXT")).isEnabled());
	}

	@Test
	public void job1bPrintPreviewShowsTheWorkspace() throws Exception {
		Container frame = (Container) ws.getParentContainer().getComponent();
		menu(kfw("PRINT_PREVIEW_TEXT"));
		// The preview is told apart from other dialogs by having the workspace frame as its owner
		// and holding a Box.
		JDialog preview = waitFor(() -> (JDialog) ClientSession.window(w -> w instanceof JDialog && w.getOwner() == frame && find(w, Box.class) != null));
		// Disposed on the event thread and waited for, so the next job starts with no preview
		// open.
		SwingUtilities.invokeAndWait(preview::dispose);
	}

	@Test
	public void job2SaveAsNewNameRefusesADuplicate() throws Exception {
		select(1, "Managed System Status");
		menu("Save Workspace As...");
		JDialog save = waitFor(() -> dialog(kfw("KFWy0002")));
		type(save, "WS_NAME", "ALPHA Overview");
		type(save, "WS_DESCRIPTION", "CPU at a glance");
		click(save, "OK");
		switched("ALPHA Overview");
		// Reads the saved workspace back from the server with op 0, to confirm that the
		// description was stored and not just shown.
		PBased kept = (PBased) Workplace.request("WORKSPACE", 0, ws.getProperty("-1020"), null);
		assertEquals("CPU at a glance", kept.getProperty("-1023"));
		menu("Save Workspace As...");
		JDialog again = waitFor(() -> dialog(kfw("KFWy0002")));
		// This name differs from the saved one only in case, and the test expects the duplicate
		// warning KFWy0009d, so the check ignores case.
		type(again, "WS_NAME", "alpha overview");
		click(again, "OK");
		JDialog refused = waitFor(() -> dialog(kfw("KFWy0009d")));
		click(refused, "OK");
		// After the warning, the name field is cleared and the dialog stays open, so the test has
		// to cancel it.
		waitFor(() -> named(again, "WS_NAME", JTextComponent.class).getText().isEmpty() ? again : null);
		click(again, "Cancel");
		assertEquals("ALPHA Overview", ws.getName());
	}

	@Test
	public void job3SwitchingScriptFindsTheSavedWorkspaceAgain() throws Exception {
		menu("Workspace Switching...");
		JDialog record = waitFor(() -> dialog(kfw("KFWz002021")));
		JTabbedPane tabs = find(record, JTabbedPane.class);
		// Tab 1 of the switching dialog is the recording tab; Name is looked up inside that tab
		// because the dialog has another Name field.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		type((Container) tabs.getComponentAt(1), "Name", "tour.txt");
		// With a .txt name, Start stays disabled; only the .properties name typed next enables it.
		assertFalse(button(record, "Start").isEnabled());
		type((Container) tabs.getComponentAt(1), "Name", "tour.properties");
		click(record, "Start");
		// Recording has to be under way before the test switches, otherwise the switches would not
		// be written to the script.
		waitFor(() -> WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRecording() ? record : null);
		select(0, "Enterprise Status");
		// Going back from Enterprise Status returns to ALPHA Overview, so the recording holds two
		// workspaces in order.
		act(WorkspaceActions.Action.BACKWARD);
		switched("ALPHA Overview");
		menu("Workspace Switching...");
		JDialog stop = waitFor(() -> dialog(kfw("KFWz002021")));
		type(stop, "Name", "tour.properties");
		click(stop, "Stop");
		File script = new File(System.getProperty("user.home"), "tour.properties");
		// The file showing up in user.home confirms that Stop wrote the recording out.
		waitFor(() -> script.isFile() ? script : null);
		// After Stop, another switching dialog opens; it is told apart from the one just used by
		// identity, because both carry the same title.
		JDialog play = waitFor(() -> {
			JDialog d = dialog(kfw("KFWz002021"));
			return d != stop ? d : null;
		});
		type(play, "Name", "tour.properties");
		type(play, "Interval", "0");
		// An interval of 0 keeps Start disabled, while 1 enables it; job7 shows that a blank
		// interval is accepted.
		assertFalse(button(play, "Start").isEnabled());
		type(play, "Interval", "1");
		click(play, "Start");
		// Playback has to follow the order recorded: Enterprise Status, then ALPHA Overview.
		switched("Enterprise Status");
		switched("ALPHA Overview");
		stopScript();
	}

	@Test
	public void job4PropertiesAreKeptByTheServer() throws Exception {
		JDialog props = properties("ALPHA Overview");
		JCheckBox home = waitFor(() -> named(props, "WS_HOME_OPTION", JCheckBox.class));
		JCheckBox linkOnly = named(props, "WS_LINKONLY_OPTION", JCheckBox.class);
		assertFalse(named(props, "WS_DEFAULT_OPTION", JCheckBox.class).isSelected()); // saved as not the default
		SwingUtilities.invokeAndWait(() -> {
			home.setSelected(true);
			linkOnly.setSelected(true);
		});
		// Checking link only while home is checked leaves home both unchecked and disabled, so the
		// two marks exclude each other.
		assertFalse(home.isSelected() || home.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			linkOnly.setSelected(false);
			home.setSelected(true);
		});
		// The name is set to a single blank; the Apply check below confirms that the server keeps
		// the old name while it stores the new description.
		type(props, "WS_NAME", " ");
		type(props, "WS_DESCRIPTION", "Processor use");
		click(props, "Apply");
		// Apply gives no dialog to wait on, so the test polls the server until the new description
		// appears.
		PBased kept = waitFor(() -> {
			PBased def = (PBased) Workplace.request("WORKSPACE", 0, ws.getProperty("-1020"), null);
			return "Processor use".equals(def.getProperty("-1023")) ? def : null;
		});
		assertEquals("ALPHA Overview", kept.getProperty("-1022"));
		type(props, "WS_NAME", "ALPHA CPU");
		click(props, "OK");
		waitFor(() -> "ALPHA CPU".equals(((PBased) Workplace.request("WORKSPACE", 0, ws.getProperty("-1020"), null)).getProperty("-1022")) ? ws : null);
		// The frame title starts with the workspace name, followed by the managed system the
		// workspace shows.
		assertTrue(((JFrame) ws.getParentContainer().getComponent()).getTitle().startsWith("ALPHA CPU - Primary:ALPHA:NT"));
		select(0, "Enterprise Status");
		// Home was checked above, so the home action leads back to ALPHA CPU from the other
		// workspace.
		act(WorkspaceActions.Action.HOME_WORKSPACE);
		switched("ALPHA CPU");
	}

	@Test
	public void job5GalleryShowsThumbNailsAndSwitches() throws Exception {
		menu("Show Workspace Gallery...");
		// The gallery's title comes from a pattern whose {0} is filled with the managed system
		// name.
		JDialog gallery = waitFor(() -> dialog(kfw("WORKSPACE_GALLERY_DIALOG_TITLE").replace("{0}", "Primary:ALPHA:NT")));
		// Thumb nails are picked out as buttons that have a tooltip, and the gallery is searched
		// until there are three of them.
		java.util.List<AbstractButton> thumbs = waitFor(() -> ClientSession.onEdt(() -> { // on the event thread: after the gallery laid in the thumb nails the server keeps
			java.util.List<AbstractButton> list = new java.util.ArrayList<>();
			for (Component c : all(gallery))
				if (c instanceof AbstractButton && ((AbstractButton) c).getToolTipText() != null)
					list.add((AbstractButton) c);
			return list.size() == 3 ? list : null;
		}));
		assertTrue(thumbs.get(0).getToolTipText().contains("Enterprise Systems"));
		assertTrue(thumbs.get(2).getToolTipText().contains("ALPHA CPU"));
		// Asks the server for the gallery items behind the gallery's own id list; it keeps two of
		// them, and the first is Managed System Status and not a default thumb.
		PBasedRequest items = RequestFactory.makeRequest("WSGALLERYITEM", 0, "kfw.ManagedSystem", "");
		items.putConstraint("-1053", ((WorkspaceGallery) ws.getWorkspaceGroupElements().getProperty("WSGALLERY")).getIDList());
		items.execute();
		Sequence kept = (Sequence) items.getResult();
		assertEquals(2, kept.size());
		assertEquals("Managed System Status", ((ThumbNail) kept.at(0)).getProperty("-1022"));
		assertFalse(((ThumbNail) kept.at(0)).isDefaultThumb());
		// The click is queued with invokeLater, so the test thread moves straight on to wait for
		// the switch.
		SwingUtilities.invokeLater(thumbs.get(0)::doClick);
		switched("Enterprise Systems");
		// Choosing a thumb nail switches the workspace and closes the gallery.
		assertFalse(gallery.isShowing());
	}

	@Test
	public void job6FindNavigatorItemsAndSwitchToOne() throws Exception {
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// Ctrl+F pressed on the navigator tree opens the find dialog.
		SwingUtilities.invokeLater(() -> navigator.dispatchEvent(new KeyEvent(navigator, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
			KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED)));
		JDialog finder = waitFor(() -> dialog(kfw("KFWz003077a")));
		JTable results = find(finder, JTable.class);
		// For index 0 matches "bravo" in two rows; column 1 gives the path through the navigator
		// and column 2 gives the view, here Physical.
		assertEquals(2, found(finder, results, 0, "bravo"));
		assertEquals("Enterprise > Primary:BRAVO:NT", results.getValueAt(0, 1));
		assertEquals("Physical", results.getValueAt(1, 2));
		assertEquals(2, found(finder, results, 4, "LZ"));
		assertEquals("charlie:LZ", results.getValueAt(1, 0));
		// A search with no hits leaves zero rows and puts KFWc1028e at the end of the results
		// border title.
		assertEquals(0, found(finder, results, 0, "zulu"));
		assertTrue(((TitledBorder) named(finder, "RESULTS", JComponent.class).getBorder()).getTitle().endsWith(kfw("KFWc1028e")));
		assertEquals(1, found(finder, results, 0, "ALPHA"));
		// With CLOSE_AFTER checked, the KFWz003077m button both switches to the single ALPHA row
		// and closes the finder.
		SwingUtilities.invokeAndWait(() -> named(finder, "CLOSE_AFTER", JCheckBox.class).setSelected(true));
		click(finder, kfw("KFWz003077m"));
		switched("Managed System Status");
		assertEquals("Primary:ALPHA:NT", ((PBased) ws.getModel()).getProperty("-1020"));
		waitFor(() -> finder.isShowing() ? null : finder);
	}

	@Test
	public void job7SwitchingScriptPlaysAtTheDefaultIntervalWhenItIsBlank() throws Exception {
		menu("Workspace Switching...");
		JDialog play = waitFor(() -> dialog(kfw("KFWz002021")));
		type(play, "Name", "tour.properties");
		// A blank interval still lets playback start, unlike the 0 in job3, and the script plays
		// at the default interval.
		type(play, "Interval", "");
		click(play, "Start");
		switched("Enterprise Status");
		stopScript();
		// a shorter recording after tour's two workspaces keeps only its own one
		menu("Workspace Switching...");
		JDialog record = waitFor(() -> dialog(kfw("KFWz002021")));
		JTabbedPane tabs = find(record, JTabbedPane.class);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		// The short recording goes into its own file, and the count below shows it holds a single
		// entry after the two-workspace tour was recorded earlier.
		type((Container) tabs.getComponentAt(1), "Name", "short.properties");
		click(record, "Start");
		waitFor(() -> WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRecording() ? record : null);
		select(1, "Managed System Status");
		menu("Workspace Switching...");
		JDialog stop = waitFor(() -> dialog(kfw("KFWz002021")));
		type(stop, "Name", "short.properties");
		click(stop, "Stop");
		// Stop is followed by another switching dialog, recognised because it is not stop, and the
		// test cancels it.
		click(waitFor(() -> dialog(kfw("KFWz002021")) != stop ? dialog(kfw("KFWz002021")) : null), "Cancel");
		java.util.Properties recorded = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(new File(System.getProperty("user.home"), "short.properties"))) {
			recorded.load(in);
		}
		assertEquals(1, recorded.size());
	}

	/** Stops the switching script that plays. */
	static void stopScript() throws Exception {
		menu("Workspace Switching...");
		JDialog running = waitFor(() -> dialog(kfw("KFWz002021")));
		type(running, "Name", "tour.properties");
		click(running, "Stop");
		// Returns only once no script is running, so the next job's switches are not overtaken by
		// the script.
		waitFor(() -> WorkspaceSwitchingManager.isWorkspaceSwitchingScriptRunning() ? null : ws);
	}

	@Test
	public void job8HeartbeatShowsTheHubTimeAndTheServerGoingAndBack() throws Exception {
		JFrame frame = (JFrame) ws.getParentContainer().getComponent();
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(1));
		// The wait covers both the end of the switch and the frame title for ALPHA, which shows
		// the selection was applied.
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && frame.getTitle().startsWith("Managed System Status - Primary:ALPHA:NT") ? ws : null);
		// This is the label text shown for time zero; it has to change before a hub time is taken
		// as real.
		String epoch = kfw("KFWq0009") + FW_Utility.dFormatDOW.format(new Date(0));
		JLabel time = waitFor(() -> find(frame, JLabel.class, l -> String.valueOf(l.getText()).startsWith(kfw("KFWq0009"))));
		long hub = waitFor(() -> epoch.equals(time.getText()) ? null : CNPGlobalAppContext.getFullHubTime());
		// The hub time has to be within 10 seconds of the local clock.
		assertTrue(Math.abs(hub - System.currentTimeMillis()) < 10000);
		// Waiting for the hub time to move past the first reading shows the heartbeat keeps
		// updating it.
		waitFor(() -> CNPGlobalAppContext.getFullHubTime() > hub ? time : null);
		server.stop();
		// With the server stopped, the frame shows the KFWp0007 label, and a status dialog with
		// the unavailable text follows.
		waitFor(() -> label(frame, kfw("KFWp0007") + " "));
		JDialog down = waitFor(() -> dialog(kfw("KFWp0004")));
		assertTrue(find(down, JTextArea.class).getText().contains(MSG.getString("MSG_SERVERSTATUS_UNAVAILABLE_TEXT")));
		click(down, "OK");
		waitFor(() -> down.isShowing() ? null : down);
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(2));
		// Selecting row 2 while the server is down is undone: the lead selection stays on row 1
		// and the title stays on ALPHA.
		assertEquals(1, (int) ClientSession.onEdt(navigator::getLeadSelectionRow));
		assertTrue(frame.getTitle().startsWith("Managed System Status - Primary:ALPHA:NT"));
		// Restarting on the saved port lets the client reconnect; the KFWp0005 label and the
		// available-text dialog confirm it.
		server.start(Integer.parseInt(port));
		waitFor(() -> label(frame, kfw("KFWp0005") + " "));
		JDialog back = waitFor(() -> dialog(kfw("KFWp0004")));
		assertTrue(find(back, JTextArea.class).getText().contains(MSG.getString("MSG_SERVERSTATUS_AVAILABLE_TEXT")));
		click(back, "OK");
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(2));
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && frame.getTitle().startsWith("Managed System Status - Primary:BRAVO:NT") ? ws : null);
		Workplace.request("WORKSPACE", 2, ws.getProperty("-1020"), null); // another user deletes it
		// Going back after the current workspace was deleted on the server leaves the model on
		// BRAVO.
		act(WorkspaceActions.Action.BACKWARD);
		assertEquals("Primary:BRAVO:NT", ((PBased) ws.getModel()).getProperty("-1020"));
	}

	@Test
	public void job9aSaveAsKeepsTheDefaultAndHomeMarks() throws Exception {
		// Both saves carry the default and home marks, so the second one should take both marks
		// away from the first.
		saveAs("Bravo Default", "WS_DEFAULT_OPTION", "WS_HOME_OPTION");
		saveAs("Bravo Default Copy", "WS_DEFAULT_OPTION", "WS_HOME_OPTION");
		select(0, "Enterprise Status");
		act(WorkspaceActions.Action.HOME_WORKSPACE);
		switched("Bravo Default Copy");
		select(0, "Enterprise Status");
		select(2, "Bravo Default Copy"); // the new default, not the one before
		ClientSession.showWorkspace(ws, "Bravo Default");
		// showWorkspace opens the first copy by name from the client, because the navigator now
		// leads to the second.
		switched("Bravo Default");
		JDialog props = properties("Bravo Default");
		assertFalse(waitFor(() -> named(props, "WS_HOME_OPTION", JCheckBox.class)).isSelected()); // Home moved on
		type(props, "WS_DESCRIPTION", "Home no more");
		// Saving Bravo Default again with its home mark off must not take the mark back, and the
		// home action below still leads to the copy.
		click(props, "OK");
		select(0, "Enterprise Status");
		act(WorkspaceActions.Action.HOME_WORKSPACE);
		switched("Bravo Default Copy");
		JDialog home = properties("Bravo Default Copy");
		assertTrue(waitFor(() -> named(home, "WS_HOME_OPTION", JCheckBox.class)).isSelected());
		click(home, "Cancel");
	}

	@Test
	public void job9bPropertiesMarkTheDefault() throws Exception {
		saveAs("Bravo Props");
		JDialog props = properties("Bravo Props");
		JCheckBox option = waitFor(() -> named(props, "WS_DEFAULT_OPTION", JCheckBox.class));
		// Here the default mark comes from the properties dialog and not from Save As.
		SwingUtilities.invokeAndWait(() -> option.setSelected(true));
		click(props, "OK");
		select(0, "Enterprise Status");
		// Reselecting BRAVO after leaving it shows Bravo Props, so the mark from the properties
		// dialog took effect.
		select(2, "Bravo Props");
		JDialog again = properties("Bravo Props");
		assertTrue(waitFor(() -> named(again, "WS_DEFAULT_OPTION", JCheckBox.class)).isSelected());
		click(again, "Cancel");
	}

	@Test
	public void job9cASavedWorkspaceShowsTheItemItOpensOn() throws Exception {
		select(0, "Enterprise Status");
		select(1, "Bravo Props"); // saved on BRAVO, the default of every managed system since
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		waitFor(() -> {
			// The view is found as a JTree in the frame that is not the navigator, and its root
			// has to be the ALPHA item opened on rather than BRAVO, where it was saved.
			JTree view = find((Container) ws.getParentContainer().getComponent(), JTree.class, t -> t != navigator);
			return view != null && "Primary:ALPHA:NT".equals(((PBased) view.getModel().getRoot()).getProperty("-1020")) ? view : null;
		});
	}

	@Test
	public void job9dDeleteAWorkspaceAndRestoreAProductProvidedOne() throws Exception {
		saveAs("ALPHA Scratch");
		String id = ws.getId();
		menu(kfw("DELETE_WORKSPACE_TEXT"));
		// KFWy0006 asks to confirm the delete; after Yes, the item's default workspace replaces
		// the deleted one.
		click(waitFor(() -> dialog(kfw("KFWy0006"))), "Yes");
		switched("Bravo Props"); // the item's default
		select(0, "Enterprise Status");
		// The Enterprise Status workspace cannot be deleted, so its menu item is disabled.
		assertFalse(ClientSession.menuItem((Container) ws.getParentContainer().getComponent(), kfw("DELETE_WORKSPACE_TEXT")).isEnabled());
		splitSaveAndRestore();
		select(1, "Bravo Props");
		// The deleted workspace must be gone from both the gallery and the workspace popup.
		assertEquals(null, ((WorkspaceGallery) ws.getWorkspaceGroupElements().getProperty("WSGALLERY")).getThumbNail(id));
		for (MenuElement item : ws.getPopup().getSubElements())
			assertFalse("ALPHA Scratch".equals(((JMenuItem) item).getText()));
		// an own one marked non-deletable has nothing to restore until it is saved again, then comes back as it was made
		saveAs("Bravo Tern", "WS_NONDELETABLE_OPTION");
		// Restore stays disabled until this freshly made workspace has been saved with a change.
		assertFalse(ClientSession.menuItem((Container) ws.getParentContainer().getComponent(), kfw("RESTORE_ORIGINAL_WORKSPACE_TEXT")).isEnabled());
		splitSaveAndRestore();
		select(0, "Enterprise Status");
		select(1, "Bravo Props");
		// After the change is restored away, Bravo Tern is still listed in the popup for BRAVO.
		assertTrue(java.util.Arrays.stream(ws.getPopup().getSubElements()).anyMatch(item -> "Bravo Tern".equals(((JMenuItem) item).getText())));
	}

	/** Splits the one view shown, saves the workspace, restores its original and waits for its one view. */
	static void splitSaveAndRestore() throws Exception {
		// Waits until exactly one view shows, then right-clicks its first row to open the split
		// menu.
		JTree view = waitFor(() -> views().size() == 1 ? views().get(0) : null);
		SwingUtilities.invokeAndWait(() -> ClientSession.rightClick(view, view.getRowBounds(0)));
		// The split item is found among the menus that show and is clicked later on the event
		// thread, so the wait for two views can start at once.
		SwingUtilities.invokeLater(waitFor(() -> ClientSession.showing(AbstractButton.class, kfw("SPLIT_HORIZONTAL_TEXT")))::doClick);
		waitFor(() -> views().size() == 2 ? view : null);
		menu(kfw("SAVE_TEXT"));
		// Save comes first so that there is a change to undo; KFWy0008 then confirms the restore.
		menu(kfw("RESTORE_ORIGINAL_WORKSPACE_TEXT"));
		click(waitFor(() -> dialog(kfw("KFWy0008"))), "Yes");
		// The view left has to be a different tree object, which shows the workspace was rebuilt
		// and not just unsplit.
		waitFor(() -> views().size() == 1 && views().get(0) != view ? ws : null);
	}

	/** The trees of the views the workspace shows (not the navigator's). */
	static java.util.List<JTree> views() throws Exception {
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// The component tree is walked on the event thread, and only trees that show are kept.
		return ClientSession.onEdt(() -> {
			java.util.List<JTree> trees = new java.util.ArrayList<>();
			for (Component c : all((Container) ws.getComponent()))
				if (c instanceof JTree && c != navigator && c.isShowing())
					trees.add((JTree) c);
			return trees;
		});
	}

	/** Opens the Properties of the workspace shown, of the name; its dialog. */
	static JDialog properties(String name) throws Exception {
		menu("Properties...");
		// The title is the PROPERTIES_TITLE text followed by the name, and dialog() matches it as
		// a prefix.
		return waitFor(() -> dialog(ResString.getString("PROPERTIES_TITLE") + name));
	}

	/** Saves what is shown as a new workspace of the name, with the options (check boxes by name) checked. */
	static void saveAs(String name, String... options) throws Exception {
		menu("Save Workspace As...");
		JDialog save = waitFor(() -> dialog(kfw("KFWy0002")));
		type(save, "WS_NAME", name);
		for (String option : options)
			SwingUtilities.invokeAndWait(() -> named(save, option, JCheckBox.class).setSelected(true));
		click(save, "OK");
		switched(name);
	}

	/** Selects the navigator's row and waits for the workspace of the name. */
	static void select(int row, String name) throws Exception {
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// Setting the row alone starts the switch; switched then waits for it to finish on the
		// named workspace.
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(row));
		switched(name);
	}

	/** Finds the text among the items' property chosen under For: (by index); gives the number of rows found. */
	static int found(JDialog finder, JTable results, int forIndex, String text) throws Exception {
		// Sets For: by index, types the text, then clicks Find on the event thread; the row count
		// is read as soon as the click returns.
		SwingUtilities.invokeAndWait(() -> named(finder, "FIND_FOR", JComboBox.class).setSelectedIndex(forIndex));
		type(finder, "FIND_TEXT", text);
		SwingUtilities.invokeAndWait(named(finder, "FIND_BUTTON", AbstractButton.class)::doClick);
		return results.getRowCount();
	}

	static void act(int action) throws Exception {
		// Runs the dispatcher's action directly on the event thread, with ws as the event source,
		// instead of going through a menu or a button.
		SwingUtilities.invokeAndWait(() -> ws.getActionDispatcher().getAction(action).actionPerformed(new ActionEvent(ws, 0, "")));
	}

	static String kfw(String key) {
		return candle.fw.resources.KfwBundle.getBundle().getString(key);
	}

	static void switched(String name) throws Exception {
		// Matches the -1022 value of the workspace's request definition and waits until no switch
		// is in progress, so the workspace seen is not one still on its way out.
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && name.equals(ws.getRequestDef().getProperty("-1022")) ? ws : null);
	}

	/** The showing dialog whose title begins with the text, or null. */
	static JDialog dialog(String title) {
		// Because of the prefix match, titles that add a name or a system still match; when two
		// dialogs share a title, the caller tells them apart itself.
		return (JDialog) ClientSession.window(w -> w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title));
	}

	static void type(Container root, String name, String text) throws Exception {
		// The field is found by component name and set on the event thread, so it is in place
		// before the next click.
		SwingUtilities.invokeAndWait(() -> named(root, name, JTextComponent.class).setText(text));
	}

	static void menu(String text) throws Exception {
		ClientSession.menu((Container) ws.getParentContainer().getComponent(), text);
	}
}
