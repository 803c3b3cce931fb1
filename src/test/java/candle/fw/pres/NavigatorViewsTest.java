/*
 * Builds a navigator view through the client's Swing dialogs against an in-process PortalServer
 * and checks what the server keeps. The tests run in name order, and each builds on the one
 * before. job1 opens the editor and creates the Operations view. Jobs 2 to 4 add the Web tier item
 * to the target tree and fill it. job5 closes the editor and switches view through the navigator
 * list. Jobs 6 to 8 use the main window's menus and history. The helpers find components by name
 * or tooltip, change them on the event thread and poll through waitFor.
 */
package candle.fw.pres;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.menu;
import static candle.fw.pres.dialogs.ClientSession.menuItem;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.rightClick;
import static candle.fw.pres.dialogs.ClientSession.showing;
import static candle.fw.pres.dialogs.ClientSession.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.ClientSession;

import com.ibm.tivoli.swing.TivoliTitleBarComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import portalserver.PortalServer;

/**
 * Navigator views as a user builds them, against the portal server stand-in: the view editor from
 * the navigator's popup, a custom view, items added by the editor's button and by a drop, an
 * item's managed systems and dynamic members, and the navigator list that switches to the view.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigatorViewsTest {
	/**
	 * Set once by start to the first workspace, which every job drives.
	 */
	private static Workspace ws;
	/**
	 * The navigator view editor, found in job1 and used until job5 closes it.
	 */
	private static Window editor;

	@BeforeClass
	public static void start() throws Exception {
		ClientSession.startClient(new PortalServer().start(0));
		// Logs on directly as the administrator, using this class's bounded waitFor.
		ClientSession.logOn(waitFor(ClientSession::logonWindow), "sysadmin", "Adm1n-pw");
		ws = waitFor(ClientSession::firstWorkspace);
	}

	@Test
	public void job1CreateViewInTheEditor() throws Exception {
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// The popup opens on the root node once the navigator has one.
		popup(navigator, waitFor(() -> (PBased) navigator.getModel().getRoot()), "Edit Navigator View...");
		// The editor is the showing window that holds the NVE_TARGET_VIEWS combo box.
		editor = waitFor(() -> window(JComboBox.class, "NVE_TARGET_VIEWS"));
		// The name physical is refused because the view already exists, so the error is dismissed
		// and the create button is used again with Operations.
		answer("Create a new navigator view?", "Yes");
		nameAndOK("physical");
		answer("The operation failed: A navigator view with this name exists already.", "OK");
		click(editor, "Create New Navigator View...");
		nameAndOK("Operations");
		JComboBox views = named(editor, "NVE_TARGET_VIEWS", JComboBox.class);
		// Waits until both the combo box and the target tree show the new view; the user then has
		// two assigned views.
		waitFor(() -> "Operations".equals(String.valueOf(views.getSelectedItem())) && "Operations".equals(label(adapter(1).getModel())) ? views : null);
		assertEquals(2, UserManager.getCurrentUser().getAssignedViews().size());
	}

	@Test
	public void job2AddItemWithAssignedSystems() throws Exception {
		// Row 0 of the target tree is the view's root, and the item is created under it.
		SwingUtilities.invokeAndWait(() -> tree(1).setSelectionRow(0));
		click(editor, "Create Child Item...");
		// With only this name typed, OK stays disabled; the name is set again without the leading
		// space in the same event-thread task as the add.
		Window item = nameAndOK(" Web tier");
		assertFalse(button(item, "OK").isEnabled());
		JList available = named(item, "MS_LIST", JList.class);
		// The available list fills asynchronously, and 4 systems are expected.
		waitFor(() -> available.getModel().getSize() == 4 ? available : null);
		AbstractButton add = ClientSession.selectUntilEnabled(available, named(item, "ADD_BUTTON", AbstractButton.class), 2, 3);
		SwingUtilities.invokeAndWait(() -> {
			named(item, "NAME", JTextComponent.class).setText("Web tier");
			add.doClick();
		});
		// Both conditions must hold before OK is pressed: two systems assigned and OK enabled.
		waitFor(() -> named(item, "ASSIGNED_LIST", JList.class).getModel().getSize() == 2 && button(item, "OK").isEnabled() ? item : null);
		SwingUtilities.invokeLater(() -> button(item, "OK").doClick());
		PBased web = waitFor(() -> node("Web tier"));
		// The server's copy of the item lists both assigned systems under -17005 as a String
		// array.
		assertEquals("[Primary:ALPHA:NT, Primary:BRAVO:NT]", java.util.Arrays.asList((String[]) item(web).getProperty("-17005")).toString());
	}

	@Test
	public void job3DropSystemOnItem() throws Exception {
		PBased web = node("Web tier");
		// The first drop attaches ALPHA under Web tier; the second is refused as already attached,
		// and the child count stays 1.
		drop("Primary:ALPHA:NT", web);
		waitFor(() -> ((PBasedTree) adapter(1).getModel()).childNodeCount(web) == 1 ? web : null);
		drop("Primary:ALPHA:NT", web);
		answer("The operation failed: ATTACH_BRANCH\nThe item is attached here already", "OK");
		assertEquals(1, ((PBasedTree) adapter(1).getModel()).childNodeCount(web));
	}

	@Test
	public void job4ItemDynamicMembers() throws Exception {
		// The managed system list NT_SERVERS is saved directly through a request, so the
		// properties dialog has a group to offer.
		PropertySet list = new PropertySet();
		list.putProperty("-1020", "NT_SERVERS");
		list.putProperty("-1022", "NT servers");
		list.putProperty("-1032", "0000000000000000000000000000000200000000000");
		PBasedRequest save = RequestFactory.makeRequest("MANAGEDSYSTEMS", 1, "-16604", "NT_SERVERS");
		save.setObject(list);
		save.execute();
		popup(tree(1), node("Web tier"), "Properties...");
		Window item = waitFor(() -> window(JList.class, "ASSIGNED_LIST"));
		JTabbedPane tabs = find(item, JTabbedPane.class);
		// Tab 1 holds the group tree.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		JTree groups = waitFor(() -> find((Container) tabs.getSelectedComponent(), JTree.class));
		// Each pass scans the visible rows for NT_SERVERS and queues expansion of every row before
		// it; waitFor repeats the pass until expanded rows reveal the group, then returns its row.
		int row = waitFor(() -> {
			for (int r = 0; r < groups.getRowCount(); r++) {
				if ("NT_SERVERS".equals(((PBased) groups.getPathForRow(r).getLastPathComponent()).getProperty("-1020")))
					return r;
				int closed = r;
				SwingUtilities.invokeLater(() -> groups.expandRow(closed));
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			groups.setSelectionRow(row);
			named(item, "BUTTON_ASSIGN", AbstractButton.class).doClick();
		});
		waitFor(() -> button(item, "OK").isEnabled() ? item : null);
		SwingUtilities.invokeLater(() -> button(item, "OK").doClick());
		// Polls the server's copy until its MEMBERS property is a non-empty Sequence, rather than
		// relying on the dialog closing.
		com.objectspace.jgl.Sequence members = waitFor(() -> {
			Object m = node("Web tier") == null ? null : item(node("Web tier")).getProperty("MEMBERS");
			return m instanceof com.objectspace.jgl.Sequence && ((com.objectspace.jgl.Sequence) m).size() > 0 ? (com.objectspace.jgl.Sequence) m : null;
		});
		assertEquals("NT_SERVERS", ((PBased) members.at(0)).getProperty("-1020"));
	}

	@Test
	public void job5NavigatorListSwitchesToTheView() throws Exception {
		// Waits until the editor is no longer showing.
		SwingUtilities.invokeLater(() -> button(editor, "Close").doClick());
		waitFor(() -> editor.isShowing() ? null : editor);
		JTree navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		// The popup opens on the root's first child.
		popup(navigator, (PBased) navigator.getModel().getChild(navigator.getModel().getRoot(), 0), "Show Navigator List...");
		Window list = waitFor(() -> window(JList.class, "LIST_NAVIGATORS"));
		JList views = named(list, "LIST_NAVIGATORS", JList.class);
		waitFor(() -> views.getModel().getSize() == 2 ? views : null);
		// Each entry is labelled from the view's -1022 property; the list holds Physical and
		// Operations.
		assertEquals("Physical (1)|Operations (1)", label(views, 0) + "|" + label(views, 1));
		SwingUtilities.invokeAndWait(() -> views.setSelectedIndex(1));
		SwingUtilities.invokeLater(() -> button(list, "Switch to").doClick());
		// The switch must make Operations current and select Primary:ALPHA:NT, the system attached
		// under its item in job3.
		waitFor(() -> "Operations".equals(ws.getNavigator().getCurrentContext().getProperty("-1022"))
			&& ws.getNavigator().getSelectedModel() != null && "Primary:ALPHA:NT".equals(ws.getNavigator().getSelectedModel().getProperty("-1020")) ? ws : null);
		PBasedTree view = (PBasedTree) ws.getNavigator().getCurrentContext().getModel();
		assertEquals("Operations", ((PBased) view.getRootNode()).getProperty("-1022"));
		// The Operations root has one child.
		assertEquals(1, view.childNodeCount(view.getRootNode()));
		Container window = (Container) ws.getParentContainer().getComponent();
		// Backward and Forward move between the two views, and Forward also restores the
		// selection.
		SwingUtilities.invokeLater(waitFor(() -> tool(window, "Backward"))::doClick); // back to the view the item was in
		waitFor(() -> "Physical".equals(ws.getNavigator().getCurrentContext().getProperty("-1022")) ? ws : null);
		SwingUtilities.invokeLater(waitFor(() -> tool(window, "Forward"))::doClick);
		waitFor(() -> "Operations".equals(ws.getNavigator().getCurrentContext().getProperty("-1022"))
			&& "Primary:ALPHA:NT".equals(ws.getNavigator().getSelectedModel().getProperty("-1020")) ? ws : null);
	}

	@Test
	public void job6ViewMenuHidesTheBarsKeptForTheNextLogon() throws Exception {
		WorkspaceFrame frame = (WorkspaceFrame) ws.getParentContainer();
		Container window = (Container) frame.getComponent();
		// The first pass hides all three bars and the second shows them again; each pass checks
		// both the frame and the settings the server keeps.
		for (boolean shown : new boolean[] { false, true }) {
			// Each of the three menu items toggles one bar.
			for (String bar : new String[] { "Toolbar", "View Toolbars", "Status Bar" })
				menu(window, bar);
			// The check runs on the event thread; the title bar counts as shown when any showing
			// TivoliTitleBarComponent is found.
			waitFor(() -> ClientSession.onEdt(() -> frame.getToolBar().getToolBar().isShowing() == shown && frame.statusBar().isShowing() == shown
				&& (find(window, TivoliTitleBarComponent.class, Component::isShowing) != null) == shown ? frame : null));
			// The workplace the server keeps for sysadmin records the three settings under -19000,
			// -19002 and -19001.
			PBased kept = (PBased) Workplace.request("WORKPLACE", 0, "sysadmin", null);
			assertEquals(shown + " " + shown + " " + shown, kept.getProperty("-19000") + " " + kept.getProperty("-19002") + " " + kept.getProperty("-19001"));
		}
	}

	@Test
	public void job7ViewMenuSwitchesViewAndWorkspace() throws Exception {
		Container window = (Container) ws.getParentContainer().getComponent();
		// Choosing a view from the View menu also loads its workspace; choosing NT Systems changes
		// only the workspace.
		viewMenu(window, "Physical");
		waitFor(() -> "Physical".equals(ws.getNavigator().getCurrentContext().getProperty("-1022")) && "Enterprise Status".equals(ws.getName()) ? ws : null);
		viewMenu(window, "NT Systems");
		waitFor(() -> "NT Systems".equals(ws.getName()) ? ws : null);
		// With null, the menu is only opened and closed, and then the check marks are read:
		// Physical and NT Systems on, Operations off.
		viewMenu(window, null);
		assertEquals("true false true", menuItem(window, "Physical").isSelected() + " " + menuItem(window, "Operations").isSelected() + " "
			+ menuItem(window, "NT Systems").isSelected());
	}

	@Test
	public void job8BackHistoryGoesToTheEntryChosen() throws Exception {
		Container window = (Container) ws.getParentContainer().getComponent();
		JTree navigator = waitFor(() -> find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class, JTree::isShowing));
		// Visits rows 1 and 2, so the history holds both systems' Managed System Status workspaces
		// after NT Systems.
		for (int row : new int[] { 1, 2 }) {
			SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(row));
			waitFor(() -> "Managed System Status".equals(ws.getName()) && navigator.getPathForRow(row).getLastPathComponent() == ws.getModel() ? ws : null);
		}
		AbstractButton history = waitFor(() -> tool(window, "Back History"));
		SwingUtilities.invokeLater(() -> history.doClick());
		// Back History lists earlier entries by title; the NT Systems - Enterprise entry left by
		// job7 is chosen.
		JMenuItem entry = waitFor(() -> showing(JMenuItem.class, "NT Systems - Enterprise"));
		SwingUtilities.invokeLater(() -> entry.doClick());
		waitFor(() -> "NT Systems".equals(ws.getName()) && "Enterprise".equals(ws.getModel().getProperty("-1022")) ? ws : null);
		AbstractButton forward = waitFor(() -> tool(window, "Forward History"));
		SwingUtilities.invokeLater(() -> forward.doClick());
		// Forward History then leads back to the last system visited, BRAVO.
		JMenuItem last = waitFor(() -> showing(JMenuItem.class, "Managed System Status - Primary:BRAVO:NT"));
		SwingUtilities.invokeLater(() -> last.doClick());
		waitFor(() -> "Primary:BRAVO:NT".equals(ws.getModel().getProperty("-1022")) ? ws : null);
	}

	//=========================== helpers ====================================

	/** Opens the window's View menu, as a user does, and chooses its item of the text (unless null). */
	private static void viewMenu(Container window, String item) throws Exception {
		// Selecting and then deselecting the View menu, each on the event thread, opens and closes
		// it the way a user would; the item, if given, is chosen afterwards.
		SwingUtilities.invokeAndWait(() -> find(window, JMenu.class, m -> "View".equals(m.getText())).setSelected(true));
		SwingUtilities.invokeAndWait(() -> find(window, JMenu.class, m -> "View".equals(m.getText())).setSelected(false));
		if (item != null)
			menu(window, item);
	}

	/**
	 * The entry's -1022 property, as text.
	 */
	private static String label(JList list, int i) {
		return String.valueOf(((PBased) list.getModel().getElementAt(i)).getProperty("-1022"));
	}

	/** The editor's source (0) or target (1) tree. */
	private static JTree tree(int i) {
		// Depends on all(editor) listing the source tree before the target tree.
		return all(editor).stream().filter(c -> c instanceof JTree).toArray(JTree[]::new)[i];
	}

	/**
	 * Finds the TreeAdapter among the tree's selection listeners; returns null if there is none.
	 */
	private static TreeAdapter adapter(int i) {
		for (javax.swing.event.TreeSelectionListener l : tree(i).getTreeSelectionListeners())
			if (l instanceof TreeAdapter)
				return (TreeAdapter) l;
		return null;
	}

	/**
	 * Returns null for any model that is not a PBasedTree, so job1's wait keeps polling while the
	 * target tree holds something else.
	 */
	private static String label(Object tree) {
		return tree instanceof PBasedTree ? String.valueOf(((PBased) ((PBasedTree) tree).getRootNode()).getProperty("-1022")) : null;
	}

	/**
	 * Searches the target tree only and returns the first match, so names must be unique there.
	 */
	private static PBased node(String name) {
		PropertySet key = new PropertySet();
		key.putProperty("-1022", name);
		return ((PBasedTree) adapter(1).getModel()).findFirstNode(key);
	}

	/** The item as the server keeps it. */
	private static PBased item(PBased node) throws Exception {
		// Reads by the target view's -1020 value with the node's -1020 value under NODE and -2017
		// set to 1.
		PBasedRequest r = RequestFactory.makeRequest("TOPOLOGY", 0, "STATEFUL", ((PBased) adapter(1).getModel()).getProperty("-1020"));
		r.putConstraint("NODE", node.getProperty("-1020"));
		r.putConstraint("-2017", Integer.valueOf(1));
		r.execute();
		return (PBased) r.getResult();
	}

	/** Right-clicks the node and chooses the popup item. */
	private static void popup(JTree tree, PBased node, String choice) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The right-click lands in the node's row bounds, so the node must be visible.
			rightClick(tree, tree.getPathBounds(new TreePath(((PBasedTree) ((candle.fw.pres.adapters.TreeModelAdapter) tree.getModel()).getTree()).getPathForNode(node))));
		});
		JMenuItem item = waitFor(() -> showing(JMenuItem.class, choice));
		SwingUtilities.invokeLater(() -> item.doClick());
	}

	/** Drops the source tree's node of the id on the target node, as the drag and drop helper gets it. */
	private static void drop(String id, PBased on) throws Exception {
		// All on the event thread: selects the matching source row (the last match if there are
		// several), fills the target helper's transferable with that path and the source adapter,
		// and drops it 5 pixels inside the target node's bounds as a link.
		SwingUtilities.invokeAndWait(() -> {
			JTree source = tree(0), target = tree(1);
			for (int row = 0; row < source.getRowCount(); row++)
				if (id.equals(((PBased) source.getPathForRow(row).getLastPathComponent()).getProperty("-1020")))
					source.setSelectionRow(row);
			AdapterDnDHelper helper = adapter(1).getDnDHelperObject();
			helper.transferable = new AdapterDnDHelper.TransferableObject(new Object[] { source.getSelectionPath() }, adapter(0));
			Rectangle r = target.getPathBounds(new TreePath(((PBasedTree) adapter(1).getModel()).getPathForNode(on)));
			helper.drop(new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), new java.awt.Point(r.x + 5, r.y + 5),
				DnDConstants.ACTION_LINK, DnDConstants.ACTION_LINK));
		});
	}

	/** Types the name into the properties dialog that shows and presses its OK when it can. */
	private static Window nameAndOK(String name) throws Exception {
		// Uses the newest showing window that holds a NAME text component.
		Window w = waitFor(() -> window(JTextComponent.class, "NAME"));
		SwingUtilities.invokeAndWait(() -> named(w, "NAME", JTextComponent.class).setText(name));
		// OK is pressed only if it is already enabled; otherwise the caller finishes the dialog,
		// as job2 does.
		SwingUtilities.invokeLater(() -> {
			if (button(w, "OK").isEnabled())
				button(w, "OK").doClick();
		});
		return w;
	}

	/** Presses the button of the option pane that shows the message. */
	private static void answer(String message, String choice) throws Exception {
		// Matches the start of the message text, so callers give only its beginning.
		Window w = waitFor(() -> ClientSession.window(x -> find(x, JOptionPane.class) != null
			&& String.valueOf(find(x, JOptionPane.class).getMessage()).startsWith(message)));
		SwingUtilities.invokeLater(() -> button(w, choice).doClick());
	}

	private static void click(Window w, String tip) throws Exception {
		AbstractButton b = waitFor(() -> tool(w, tip));
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/** The newest showing window that holds the component of the type and name. */
	private static Window window(Class<?> type, String name) {
		// Later windows in Window.getWindows() replace earlier matches, so the last match is
		// returned, or null if there is none.
		Window found = null;
		for (Window w : Window.getWindows())
			if (w.isShowing() && named(w, name, type) != null)
				found = w;
		return found;
	}

	/** ClientSession's wait, with this test's bound (20 s). */
	private static <T> T waitFor(Callable<T> condition) throws Exception {
		// 400 tries, 50 ms apart, make up that bound.
		return ClientSession.waitFor(400, 50, condition);
	}
}
