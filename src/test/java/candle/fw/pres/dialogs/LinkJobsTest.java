package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.WorkspaceFrame;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.StringJoiner;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Links as a user makes and follows them, logged on to the stand-in as sysadmin: the link wizard
 * from a navigator item's context menu, the link followed from the menu's Link To items.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinkJobsTest {
	/**
	 * Shared by the tests, which run in name order and depend on each other: job2, job3 and job5
	 * need the link job1 makes.
	 */
	private static Workspace ws;
	private static JTree navigator;

	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start("sysadmin", "Adm1n-pw");
		ws = CNPClientMgr.getWorkspace(WorkspaceFrame.getFirstWorkspaceFrame().getAppContext());
		// The navigator's first tree; its rows are what popup right-clicks.
		navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class, t -> true);
	}

	/** An absolute link from the enterprise to ALPHA's status workspace; a blank name can't go on. */
	@Test
	public void job1CreateLinkWithTheWizard() throws Exception {
		// Navigator row 0 is the enterprise, so the link belongs to the enterprise's status
		// workspace.
		Dialog wizard = wizard(0, "Link Wizard...");
		next(wizard, "Workspace Link Wizard - Link Name");
		JTextField name = find(wizard, JTextField.class, f -> f.isShowing());
		// A name of only spaces counts as blank and keeps Next disabled.
		onEdt(() -> { name.setText("   "); return null; });
		assertFalse(onEdt(() -> button(wizard, "Next >").isEnabled()));
		onEdt(() -> { name.setText("ALPHA status"); return null; });
		next(wizard, "Workspace Link Wizard - Link Type");
		assertTrue(onEdt(() -> find(wizard, JRadioButton.class, b -> b.isSelected()).getText().contains("Absolute")));
		next(wizard, "Workspace Link Wizard - Target Workspace");
		// The target tree counts once it is showing with its five rows; row 1 is ALPHA.
		JTree targets = waitFor(() -> find(wizard, JTree.class, t -> t.isShowing() && t.getRowCount() == 5));
		onEdt(() -> { targets.setSelectionRow(1); return null; });
		// The views list appears after a target is chosen. Next stays disabled until one view is
		// picked.
		JList views = waitFor(() -> find(wizard, JList.class, l -> l.isShowing() && l.getModel().getSize() == 2));
		assertFalse(onEdt(() -> button(wizard, "Next >").isEnabled()));
		onEdt(() -> { views.setSelectedValue(views.getModel().getElementAt(1), false); return null; });
		assertEquals("Managed System Status", onEdt(() -> views.getSelectedValue().toString()));
		next(wizard, "Workspace Link Wizard - Parameters");
		next(wizard, "Workspace Link Wizard - Summary");
		assertEquals("The following link will be created:\nName:\n  ALPHA status\nDescription:\n  \nType:\n  Absolute\n"
			+ "Target workspace:\n  Managed System Status\n", onEdt(() -> find(wizard, JTextArea.class, t -> true).getText()));
		click(button(wizard, "Finish"));
		PBased link = (PBased) waitFor(() -> links("kfw.Enterprise~ENTERPRISE_STATUS").size() == 1
			? links("kfw.Enterprise~ENTERPRISE_STATUS").at(0) : null);
		assertEquals("ALPHA status", link.getProperty("-2078"));
		assertEquals("SYSTEM_STATUS", link.getProperty("-2074"));
		// made in admin mode, the link is the enterprise's, not sysadmin's own
		assertEquals("", link.getProperty("-2080"));
		// The target id is an array; its last element holds the managed system.
		PBasedArray target = (PBasedArray) ((candle.fw.model.Link) link.getProperty("-2081")).getTargetId();
		assertEquals("Primary:ALPHA:NT", ((PBased) target.back()).getProperty("-1020"));
		assertEquals("ABSOLUTE", target.getProperty("SELECTION_MODE"));
	}

	/** A second link of the same name (in other case) is refused on the name page. */
	@Test
	public void job2SameNameIsRefused() throws Exception {
		Dialog wizard = wizard(0, "Link Wizard...");
		next(wizard, "Workspace Link Wizard - Link Name");
		onEdt(() -> { find(wizard, JTextField.class, f -> f.isShowing()).setText("alpha STATUS"); return null; });
		click(button(wizard, "Next >"));
		// The refusal comes as a message box, and the wizard stays on the name page.
		assertEquals("The name exists already.", answer("OK"));
		assertEquals("Workspace Link Wizard - Link Name", onEdt(() -> wizard.getTitle()));
		click(button(wizard, "Cancel"));
		waitFor(() -> !wizard.isShowing());
		// The cancelled wizard adds no second link.
		assertEquals(1, links("kfw.Enterprise~ENTERPRISE_STATUS").size());
	}

	/** The link leads from the enterprise to ALPHA's status workspace. */
	@Test
	public void job3FollowTheLink() throws Exception {
		popup(0, "Link To...", "ALPHA status");
		// The switch is done only when it is no longer in progress and the name matches.
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && "Managed System Status".equals(ws.getName()));
		assertEquals("Primary:ALPHA:NT", ((PBased) ws.getModel()).getProperty("-1020"));
	}

	/**
	 * A dynamic link of the managed systems' workspace, to no workspace in particular: its filters
	 * take the host name of the item it is followed from (chosen in the symbol chooser) and the
	 * product code LZ. From BRAVO it leads to bravo:LZ; ALPHA has no such system.
	 */
	@Test
	public void job4DynamicLinkTakesTheItemsValues() throws Exception {
		Dialog wizard = wizard(2, "Link Wizard...");
		JTable filters = dynamic(wizard, "Linux agent on this host");
		// Filter row 1 gets the host name symbol; row 4 below gets the product code.
		Dialog editor = expression(wizard, filters, 1);
		click(button(editor, "Symbol..."));
		Dialog chooser = dialog("Symbols");
		JTree symbols = find(chooser, JTree.class, t -> true);
		// The symbol is found in the chooser's tree by its -1020 id.
		onEdt(() -> { symbols.setSelectionPath(path(symbols.getModel(), symbols.getModel().getRoot(), "kfw.ManagedSystem:PBASED.hostname")); return null; });
		click(button(chooser, "OK"));
		JTextArea text = find(editor, JTextArea.class, t -> true);
		assertEquals("$kfw.ManagedSystem:PBASED.hostname$", waitFor(() -> text.getText().length() > 0 ? text.getText() : null));
		click(button(editor, "Evaluate"));
		// Evaluated against navigator row 2, where the wizard was opened.
		assertEquals("BRAVO", answer("OK"));
		click(button(editor, "OK"));
		editor = expression(wizard, filters, 4);
		// A separate variable because editor is reassigned, and the lambda below may only use an
		// effectively final local.
		Dialog pc = editor;
		onEdt(() -> { find(pc, JTextArea.class, t -> true).setText("'LZ'"); return null; });
		click(button(editor, "OK"));
		// Waits for the table to show the new expression.
		assertEquals("'LZ'", waitFor(() -> "'LZ'".equals(filters.getValueAt(4, 1)) ? filters.getValueAt(4, 1) : null));
		next(wizard, "Workspace Link Wizard - Parameters");
		next(wizard, "Workspace Link Wizard - Summary");
		click(button(wizard, "Finish"));
		waitFor(() -> links("kfw.ManagedSystem~SYSTEM_STATUS").size() == 1);
		popup(2, "Link To...", "Linux agent on this host");
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && "bravo:LZ".equals(((PBased) ws.getModel()).getProperty("-1020")));
		assertEquals("Managed System Status", ws.getName());
		// From ALPHA no LZ system matches the filters; the refusal leaves the workspace on ALPHA.
		popup(1, "Link To...", "Linux agent on this host");
		assertEquals("The link target was not found.", answer("OK"));
		assertEquals("Primary:ALPHA:NT", ((PBased) ws.getModel()).getProperty("-1020"));
	}

	/** The link made in admin mode is offered to modify, with the hide box on and off. */
	@Test
	public void job5ModifyOffersTheLinkMade() throws Exception {
		Dialog wizard = wizard(0, "Link Wizard...");
		click(find(wizard, JRadioButton.class, b -> b.getText().startsWith("Modify")));
		next(wizard, "Workspace Link Wizard - Link to Modify");
		JTable table = find(wizard, JTable.class, t -> t.isShowing());
		// The one link shows the same way with the hide box on and with it off.
		for (boolean hide : new boolean[] { true, false }) {
			JCheckBox box = find(wizard, JCheckBox.class, b -> b.getText().startsWith("Hide"));
			onEdt(() -> { box.setSelected(hide); return null; });
			assertEquals("ALPHA status", waitFor(() -> table.getRowCount() == 1 ? table.getValueAt(0, 0) : null));
		}
		click(button(wizard, "Cancel"));
		waitFor(() -> !wizard.isShowing());
	}

	/**
	 * A dynamic link from a row of the enterprise's NT Systems table, made with the wizard from the
	 * row's menu: its managed system filter takes the row's system, chosen among the row's values in
	 * the symbol chooser. Offered on the rows, it leads from BRAVO's row to BRAVO's status workspace
	 * and, back at the table, from ALPHA's row to ALPHA's.
	 */
	@Test
	public void job6LinkFromATableRow() throws Exception {
		// Opened from BRAVO's row of the table.
		Dialog wizard = wizard(rows(), 1, "Link Wizard...");
		JTable filters = dynamic(wizard, "This system's status");
		Dialog editor = expression(wizard, filters, 0);
		click(button(editor, "Symbol..."));
		Dialog chooser = dialog("Symbols");
		JTree symbols = find(chooser, JTree.class, t -> true);
		TreeModel tree = symbols.getModel();
		// the source context: the row and the navigator item; the workspace is no Enterprise item, the item's Name its text
		TreePath sources = path(tree, tree.getRoot(), "SourceContext");
		Object source = sources.getLastPathComponent();
		assertEquals("Selected Row Enterprise", onEdt(() -> ((PBased) tree.getChild(source, 0)).getProperty("-1022") + " "
			+ ((PBased) tree.getChild(source, 1)).getProperty("-1022")));
		// Bounds exist only for a visible row, so this shows the source context is expanded.
		assertTrue(onEdt(() -> symbols.getPathBounds(sources.pathByAddingChild(tree.getChild(source, 0))) != null));
		// -4001 is not offered for the enterprise, while Name (-1022) is.
		assertEquals(null, path(tree, tree.getRoot(), "kfw.Enterprise:PBASED.-4001"));
		assertEquals("Name", ((PBased) path(tree, tree.getRoot(), "kfw.Enterprise:PBASED.-1022").getLastPathComponent()).getProperty("-1022"));
		onEdt(() -> { symbols.setSelectionPath(path(tree, tree.getRoot(), "PBasedArray:PBASED.NTSYSTEM.System_Name")); return null; });
		click(button(chooser, "OK"));
		JTextArea text = find(editor, JTextArea.class, t -> true);
		assertEquals("$PBasedArray:PBASED.NTSYSTEM.System_Name$", waitFor(() -> text.getText().length() > 0 ? text.getText() : null));
		click(button(editor, "OK"));
		next(wizard, "Workspace Link Wizard - Parameters");
		next(wizard, "Workspace Link Wizard - Summary");
		click(button(wizard, "Finish"));
		waitFor(() -> links("kfw.Enterprise~NT_SYSTEMS_TABLE").size() == 1);
		// Row 1 (BRAVO) first, then row 0 (ALPHA). Each popup returns to the table through rows().
		for (int row : new int[] { 1, 0 }) {
			popup(rows(), row, "Link To...", "This system's status");
			String system = row == 1 ? "Primary:BRAVO:NT" : "Primary:ALPHA:NT";
			waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && system.equals(((PBased) ws.getModel()).getProperty("-1020")));
			assertEquals("Managed System Status", ws.getName());
		}
	}

	/**
	 * The symbol chooser of a link from a table row holds one Selected Row, the row last pressed: with ALPHA's row
	 * pressed and then BRAVO's for its Link Wizard..., the source context is one row and the navigator item.
	 */
	@Test
	public void job7OneSelectedRowTheRowLastPressed() throws Exception {
		JTable rows = rows();
		// ALPHA's row is pressed first; the wizard then comes from BRAVO's row, so only the last
		// row pressed should count.
		ClientSession.mouse(rows, rows.getCellRect(0, 0, true), MouseEvent.BUTTON1);
		Dialog wizard = wizard(rows, 1, "Link Wizard...");
		Dialog editor = expression(wizard, dynamic(wizard, "Row last pressed"), 0);
		click(button(editor, "Symbol..."));
		Dialog chooser = dialog("Symbols");
		TreeModel tree = find(chooser, JTree.class, t -> true).getModel();
		Object source = path(tree, tree.getRoot(), "SourceContext").getLastPathComponent();
		// Joins the names of all source groups, so a second Selected Row would show up here.
		assertEquals("Selected Row Enterprise", onEdt(() -> {
			StringJoiner groups = new StringJoiner(" ");
			for (int i = 0; i < tree.getChildCount(source); i++)
				groups.add(String.valueOf(((PBased) tree.getChild(source, i)).getProperty("-1022")));
			return groups.toString();
		}));
		// Cancelled from the innermost dialog out, each one gone before the next is cancelled.
		for (Dialog d : new Dialog[] { chooser, editor, wizard }) {
			click(button(d, "Cancel"));
			waitFor(() -> !d.isShowing());
		}
	}

	/** The rows of the enterprise's NT Systems table, shown from the enterprise. */
	static JTable rows() throws Exception {
		// Row 0 is the enterprise. The table workspace is shown only after that switch has ended.
		onEdt(() -> { navigator.setSelectionRow(0); return null; });
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && ws.getModel() != null && "Enterprise".equals(((PBased) ws.getModel()).getProperty("-1022")));
		ClientSession.showWorkspace(ws, "NT Systems");
		// The table counts once the NT Systems workspace is up and its two rows are there.
		return waitFor(() -> "NT Systems".equals(ws.getName()) && !CNPClientMgr.isWorkspaceSwitchInProgress()
			? find((Container) ws.getComponent(), JTable.class, t -> t.getRowCount() == 2) : null);
	}

	/** The links the stand-in keeps for the workspace. */
	static Sequence links(String workspace) throws Exception {
		// Links are asked for by the workspace's id, as in kfw.Enterprise~ENTERPRISE_STATUS.
		PBasedRequest r = RequestFactory.makeRequest("LINK", 0, workspace, "");
		r.execute();
		return (Sequence) r.getResult();
	}

	static Dialog wizard(int row, String item) throws Exception {
		popup(row, item);
		return dialog("Workspace Link Wizard - Welcome");
	}

	static Dialog wizard(JTable rows, int row, String item) throws Exception {
		popup(rows, row, item);
		return dialog("Workspace Link Wizard - Welcome");
	}

	/** Goes from the wizard's welcome to the filters of a new dynamic link of the name to no workspace in particular. */
	static JTable dynamic(Dialog wizard, String name) throws Exception {
		next(wizard, "Workspace Link Wizard - Link Name");
		onEdt(() -> { find(wizard, JTextField.class, f -> f.isShowing()).setText(name); return null; });
		next(wizard, "Workspace Link Wizard - Link Type");
		onEdt(() -> { find(wizard, JRadioButton.class, b -> b.getText().contains("Dynamic")).setSelected(true); return null; });
		next(wizard, "Workspace Link Wizard - Target Workspace");
		click(find(wizard, JCheckBox.class, b -> b.getText().startsWith("This link does not")));
		next(wizard, "Workspace Link Wizard - Target Filters");
		return find(wizard, JTable.class, t -> t.isShowing());
	}

	static void next(Dialog wizard, String title) throws Exception {
		// Next is clicked only once it is enabled; the new title marks the page change.
		click(waitFor(() -> button(wizard, "Next >").isEnabled() ? button(wizard, "Next >") : null));
		waitFor(() -> title.equals(wizard.getTitle()));
	}

	/** The expression editor of the filter's row, opened by its button. */
	static Dialog expression(Dialog wizard, JTable filters, int row) throws Exception {
		onEdt(() -> { filters.setRowSelectionInterval(row, row); return null; });
		click(button(wizard, "Modify Expression..."));
		// The editor's title carries the name in the filter row's first column.
		return dialog("Expression Editor - " + onEdt(() -> filters.getValueAt(row, 0)));
	}

	/**
	 * A depth-first search for the node whose -1020 is the id; it answers the first match in child
	 * order, or null. Every node it visits must be a PBased.
	 */
	static TreePath path(TreeModel model, Object node, String id) {
		if (id.equals(((PBased) node).getProperty("-1020")))
			return new TreePath(node);
		for (int i = 0; i < model.getChildCount(node); i++) {
			TreePath p = path(model, model.getChild(node, i), id);
			if (p != null)
				return p.pathByAddingChild(node) == null ? null : prepend(node, p);
		}
		return null;
	}

	/**
	 * Puts the node in front of the path, building the path from the root down as the search
	 * returns.
	 */
	static TreePath prepend(Object node, TreePath p) {
		Object[] nodes = new Object[p.getPathCount() + 1];
		nodes[0] = node;
		System.arraycopy(p.getPath(), 0, nodes, 1, p.getPathCount());
		return new TreePath(nodes);
	}

	/** Selects the navigator's row, right-clicks it and clicks the menu item of the text, in a submenu if given. */
	static void popup(int row, String... items) throws Exception {
		onEdt(() -> { navigator.setSelectionRow(row); return null; });
		// Gives the selection time to start a workspace switch, so the wait below does not pass
		// before the switch has begun.
		Thread.sleep(300);
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && navigator.getSelectionPath() != null);
		popup(navigator, navigator.getRowBounds(row), items);
	}

	/** Selects the table's row, right-clicks it and clicks the menu item of the text, in a submenu if given. */
	static void popup(JTable rows, int row, String... items) throws Exception {
		onEdt(() -> { rows.setRowSelectionInterval(row, row); return null; });
		popup(rows, rows.getCellRect(row, 0, true), items);
	}

	/** Right-clicks the area of the component and clicks the menu item of the text, in a submenu if given. */
	static void popup(Component on, Rectangle r, String... items) throws Exception {
		JMenuItem item = waitFor(() -> {
			// The press is sent again on every poll until the menu item shows, 5 pixels inside the
			// area's corner.
			on.dispatchEvent(new MouseEvent(on, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			Component menu = anywhere(JMenuItem.class, m -> m.isShowing() && items[0].equals(m.getText()));
			// Follows the rest of the texts through submenus. If a text is not found, the menu
			// found so far is kept.
			for (int i = 1; menu instanceof JMenu && i < items.length; i++)
				for (Component c : ((JMenu) menu).getMenuComponents())
					if (c instanceof JMenuItem && items[i].equals(((JMenuItem) c).getText()))
						menu = c;
			// Stopping on a submenu gives null, so the poll tries again.
			return menu instanceof JMenu ? null : (JMenuItem) menu;
		});
		click(item);
	}
}
