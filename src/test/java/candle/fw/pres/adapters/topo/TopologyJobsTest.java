/*
 * Drives a logged-on client through the topology workspace in name order, as each job goes on from
 * the view left by the one before and shares topo. The helpers find the TopologyAdapter in the
 * workspace's adapter tree, read node tags and links from the viewer's model data, and locate
 * nodes by scanning the canvas's tooltips. They open context menus by sending a right-button press
 * straight to the listeners, and after acting they poll with waitFor until population has ended.
 */
package candle.fw.pres.adapters.topo;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.frame;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.showing;
import static candle.fw.pres.dialogs.ClientSession.thumb;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.Adapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.toolbar.Navigation;
import candle.fw.pres.adapters.topo.toolbar.QuickFind;
import candle.fw.pres.adapters.topo.toolbar.ToolBarUtil;
import candle.fw.pres.dialogs.ClientSession;

import com.ibm.ps.tv.api.ATvMetaDataBasedInstance;
import com.ibm.ps.tv.api.TvViewerContentList;
import com.ibm.ps.tv.api.cmd.TvAnyStatusSnapshot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The topology views as a user runs them against the portal server stand-in: the infrastructure
 * workspace chosen from the workspace menu shows the monitoring servers and where the systems
 * report; the views' context menus, tool bar and quick find act on it; its properties change how
 * it shows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopologyJobsTest {
	/**
	 * topo is set in job1 and read by the later jobs and every helper, so job2 and job3 need job1
	 * to have run first.
	 */
	static Workspace ws;
	static TopologyAdapter topo;

	@BeforeClass
	public static void start() throws Exception {
		ws = ClientSession.logOn();
	}

	@Test
	public void job1InfrastructureShowsServersAndWhereSystemsReport() throws Exception {
		openWorkspace("Self-Monitoring Topology");
		// shown(4) gives null until four nodes are in and population has ended, so waitFor keeps
		// asking.
		topo = waitFor(() -> shown(4));
		assertEquals("[HUB_ALPHA, REMOTE_BRAVO, TEPS_ALPHA, WPA_CHARLIE]", tags().toString());
		assertEquals("[REMOTE_BRAVO>HUB_ALPHA, TEPS_ALPHA>HUB_ALPHA, WPA_CHARLIE>HUB_ALPHA]", links().toString());
		menu(node("REMOTE_BRAVO"), "Open");
		waitFor(() -> shown(4) != null && tags().contains("bravo:LZ") ? topo : null);
		assertEquals("[Primary:BRAVO:NT, REMOTE_BRAVO, bravo:LZ, charlie:LZ]", tags().toString());
		assertEquals("[Primary:BRAVO:NT>REMOTE_BRAVO, bravo:LZ>REMOTE_BRAVO, charlie:LZ>REMOTE_BRAVO]", links().toString());
		assertEquals(90L, topo.getViewer().getModel().getModelData().getResList().findRes("charlie:LZ").getStatus());
		assertNull("an agent holds nothing to open", item(node("bravo:LZ"), "Open"));
		menu(node("REMOTE_BRAVO"), "Open");
		// Opening the node already open leaves the same four nodes.
		assertEquals("[Primary:BRAVO:NT, REMOTE_BRAVO, bravo:LZ, charlie:LZ]", tags().toString());
		// After the tool bar's first toggle button is pressed, six nodes show, and each agent
		// links to REMOTE_BRAVO through its bravo:N or charlie:N node.
		SwingUtilities.invokeAndWait(() -> find(toolBar(), JToggleButton.class).doClick());
		waitFor(() -> shown(6));
		assertEquals("[Primary:BRAVO:NT>bravo:N, bravo:LZ>bravo:N, bravo:N>REMOTE_BRAVO, charlie:LZ>charlie:N, charlie:N>REMOTE_BRAVO]",
			links().toString());
		openWorkspace("Enterprise Status");
		waitFor(() -> !CNPClientMgr.isWorkspaceSwitchInProgress() && "Enterprise Status".equals(ws.getName()) ? ws : null);
		openWorkspace("Self-Monitoring Topology");
		// Coming back from Enterprise Status, the view still shows the six nodes it had when left.
		topo = waitFor(() -> shown(6));
		// The back button is found by its name, the Navigation key followed by "_back".
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) ToolBarUtil.findToolbarComponentByName(topo, Navigation.UI_CONTEXT_KEY + "_back")).doClick());
		waitFor(() -> shown(4) != null && tags().contains("HUB_ALPHA") ? topo : null);
	}

	@Test
	public void job2MenusToolsAndQuickFindActOnTheView() throws Exception {
		QuickFind find = (QuickFind) ToolBarUtil.findToolbarComponentByName(topo, QuickFind.NAME);
		SwingUtilities.invokeAndWait(() -> find.setText("zulu"));
		// "zulu" matches no node, so nothing is selected and the field takes the colour asserted
		// next.
		assertEquals(0, selected().totalSelectedCount(false));
		assertEquals(new Color(255, 255, 153), find.getBackground());
		SwingUtilities.invokeAndWait(() -> find.setText("REMOTE"));
		assertEquals("REMOTE_BRAVO", ((ATvMetaDataBasedInstance) selected().getNodeForResList().get(0)).getString("ref.res"));
		menu(node("REMOTE_BRAVO"), "Hide");
		assertEquals(3, shownCount());
		// (5, 5) is used as a point with no node under it: Hide is not offered there, while UnHide
		// brings back all four.
		Point empty = new Point(5, 5);
		assertNull(item(empty, "Hide"));
		menu(empty, "UnHide");
		assertEquals(4, shownCount());
		menu(node("WPA_CHARLIE"), "Zoom to Selected");
		Point centre = new Point(canvas().getWidth() / 2, canvas().getHeight() / 2);
		// Zoom to Selected must leave the node's middle within 40 pixels of the canvas centre.
		assertTrue(node("WPA_CHARLIE").distance(centre) < 40);
		menu(empty, "Fit to View");
		assertTrue(node("TEPS_ALPHA").y < centre.y && node("REMOTE_BRAVO").y > centre.y);
		menu(empty, "Overview");
		JDialog overview = (JDialog) dialog(TopologyAdapter.nls("KFWtvP03"));
		// Choosing Overview a second time hides the dialog the first choice showed.
		menu(empty, "Overview");
		assertFalse(overview.isShowing());
		menu(empty, "View as Table");
		assertTrue(topo.inTableMode());
		assertEquals(4, find(viewer(), JTable.class).getRowCount());
		// In table mode the quick find field is no longer on the tool bar.
		assertNull(ToolBarUtil.findToolbarComponentByName(topo, QuickFind.NAME));
		menu(find(viewer(), JTable.class), new Point(5, 5), "View as Topology");
		assertTrue(topo.inGraphicMode());
	}

	@Test
	public void job3PropertiesChangeLabelLayoutAndMapToTable() throws Exception {
		Window props = ClientSession.properties(topo);
		AbstractButton nodes = waitFor(() -> named(props, "KFWtvS02", AbstractButton.class));
		SwingUtilities.invokeAndWait(() -> {
			nodes.doClick();
			named(props, "KFWtvS18", javax.swing.JSpinner.class).setValue(Integer.valueOf(160));
			named(props, "KFWtvS06", AbstractButton.class).doClick();
		});
		JComboBox mapping = named(props, "KFWtvS22", JComboBox.class);
		apply(props, mapping, 5, "Apply");
		assertTrue("more than 250 nodes: 4 stay a graphic", topo.inGraphicMode());
		assertEquals(160, topo.getStateViewerProperties().getAttributes("label.node").getNumber("width"), 0);
		// Entry 5 with Apply left the graphic; entry 1 with OK turns the view into a table.
		apply(props, mapping, 1, "OK");
		waitFor(() -> topo.inTableMode() ? topo : null);
		assertTrue(topo.getState().getProperty("TV_VIEWER_PROPERTIES").toString().contains("n-1.0"));
	}

	/** Chooses the entry of the mapping and presses the dialog's button. */
	static void apply(Window props, JComboBox mapping, int entry, String button) throws Exception {
		// The entry is chosen and the button pressed within one turn of the event thread.
		SwingUtilities.invokeAndWait(() -> {
			mapping.setSelectedIndex(entry);
			button(props, button).doClick();
		});
		// After population ends, the empty invokeAndWait lets events already queued on the event
		// thread run before returning.
		waitFor(() -> topo.isPopulationInProgress() ? null : topo);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	//=========================== helpers ====================================

	/** Chooses the workspace in the gallery of the View menu. */
	static void openWorkspace(String name) throws Exception {
		ClientSession.menu(frame(), "Show Workspace Gallery...");
		// The thumbnail's click is queued with invokeLater, so this returns at once; callers wait
		// for the workspace themselves.
		SwingUtilities.invokeLater(thumb(name)::doClick);
	}

	/** The view of the workspace when it shows n nodes and is not filling. */
	static TopologyAdapter shown(int n) {
		TopologyAdapter t = topology(ws);
		// Null while there is no viewer, while population is running, or while the node count is
		// not n.
		return t != null && t.getViewer() != null && !t.isPopulationInProgress()
			&& t.getViewer().getModel().getModelData().getNodeForResCount() == n ? t : null;
	}

	static TopologyAdapter topology(Adapter a) {
		if (a instanceof TopologyAdapter)
			return (TopologyAdapter) a;
		// Searches depth first through each PresentationAdapter's child adapters, returning the
		// first TopologyAdapter met.
		for (Enumeration e = a instanceof PresentationAdapter ? ((PresentationAdapter) a).getAdapters() : null; e != null && e.hasMoreElements();) {
			TopologyAdapter t = topology((Adapter) e.nextElement());
			if (t != null)
				return t;
		}
		// When nothing is found under ws, the search goes once to its parent container; for any
		// other adapter it stops with null.
		return a == ws ? topology(ws.getParentContainer()) : null;
	}

	static TreeSet<String> tags() {
		TreeSet<String> t = new TreeSet<>();
		// Each node's "ref.res" string names it; the TreeSet sorts the names and drops repeats, so
		// assertions do not depend on model order.
		for (Object n : topo.getViewer().getModel().getModelData().getNodeForResList())
			t.add(((ATvMetaDataBasedInstance) n).getString("ref.res"));
		return t;
	}

	static TreeSet<String> links() {
		TreeSet<String> t = new TreeSet<>();
		// Each link is written as its "ref.from" string, ">", then its "ref.to" string.
		for (Object c : topo.getViewer().getModel().getModelData().getConnectionLinkList())
			t.add(((ATvMetaDataBasedInstance) c).getString("ref.from") + ">" + ((ATvMetaDataBasedInstance) c).getString("ref.to"));
		return t;
	}

	static TvViewerContentList selected() throws Exception {
		TvViewerContentList[] s = new TvViewerContentList[1];
		SwingUtilities.invokeAndWait(() -> s[0] = topo.getCurrentlySelected());
		return s[0];
	}

	static int shownCount() {
		// Counts the status snapshot's entries; Hide took it from 4 to 3.
		return ((List) topo.getViewer().executeCmd(new TvAnyStatusSnapshot()).getObject("cd.statusSnapshot")).size();
	}

	static Container viewer() {
		return topo.getViewer().getGuiComponent();
	}

	static JComponent canvas() {
		// The viewer component's first child is taken as the canvas the nodes are drawn on.
		return (JComponent) viewer().getComponent(0);
	}

	static Container toolBar() {
		return (Container) topo.getToolBarAdapter().getComponent();
	}

	/** The middle of the node of the resource in the graphic (where its tooltip shows), as painted now. */
	static Point node(String tag) throws Exception {
		JComponent c = canvas();
		java.awt.Rectangle[] r = new java.awt.Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			// Painting first makes the tooltips answer for positions as drawn now; then every
			// fourth pixel in each direction is tried, and the points whose tooltip has the tag in
			// bold are joined into one box. Hits at (100, 40) and (120, 56), for example, give the
			// middle (110, 48).
			c.paintImmediately(c.getVisibleRect());
			for (int y = 0; y < c.getHeight(); y += 4)
				for (int x = 0; x < c.getWidth(); x += 4) {
					String tip = c.getToolTipText(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
					if (tip != null && tip.contains("<b>" + tag + "</b></font><table"))
						r[0] = r[0] == null ? new java.awt.Rectangle(x, y, 0, 0) : r[0].union(new java.awt.Rectangle(x, y, 0, 0));
				}
		});
		// No point matched, so the test fails naming the tag.
		if (r[0] == null)
			throw new AssertionError("no node " + tag);
		return new Point((int) r[0].getCenterX(), (int) r[0].getCenterY());
	}

	/** Presses the right button at the point of the graphic; gives the context menu's item, or null. */
	static JMenuItem item(Point p, String text) throws Exception {
		return item(canvas(), p, text);
	}

	static JMenuItem item(Component c, Point p, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The press goes straight to each mouse listener, with the third button down and the
			// popup-trigger flag set, rather than through the event queue.
			for (java.awt.event.MouseListener l : c.getMouseListeners())
				l.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true));
		});
		// Waits until a popup menu shows.
		JPopupMenu menu = popup();
		for (Component i : menu.getComponents())
			if (i instanceof JMenuItem && text.equals(((JMenuItem) i).getText()))
				return (JMenuItem) i;
		// When the item is missing, the menu is hidden so it does not stay up for the next call.
		SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
		return null;
	}

	static void menu(Point p, String text) throws Exception {
		menu(canvas(), p, text);
	}

	static void menu(Component c, Point p, String text) throws Exception {
		JMenuItem i = item(c, p, text);
		// Fails with the item's text when the menu lacks it.
		assertFalse(text + " offered", i == null);
		click(i);
	}

	static JPopupMenu popup() throws Exception {
		return waitFor(() -> showing(JPopupMenu.class, null));
	}

	static void click(Container menu, String text) throws Exception {
		click(button(menu, text));
	}

	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
		// Waits for population to end, then flushes events already queued on the event thread, as
		// apply does.
		waitFor(() -> topo.isPopulationInProgress() ? null : topo);
		SwingUtilities.invokeAndWait(() -> {
		});
	}
}
