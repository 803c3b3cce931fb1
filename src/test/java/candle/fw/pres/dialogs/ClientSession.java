package candle.fw.pres.dialogs;

import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;

import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCDataIndex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import portalserver.PortalServer;

/**
 * The client as a user starts it, logged on as sysadmin to a portal server stand-in of its own
 * (once for the tests of a run), and the ways the tests look at and work its windows.
 */
public class ClientSession {
	/**
	 * Set once by logOn and kept for the rest of the run. logOn is synchronized, so callers on two
	 * threads start only one client.
	 */
	private static Workspace workspace;

	public static synchronized Workspace logOn() throws Exception {
		return logOn(() -> null);
	}

	/** Logs on (once), the steps run first while the logon dialog shows. */
	public static synchronized Workspace logOn(Callable<?> before) throws Exception {
		// Once logged on, before is not called again.
		if (workspace != null)
			return workspace;
		startClient(new PortalServer().start(0));
		Window logon = waitFor(ClientSession::logonWindow);
		// Runs after the logon dialog shows and before the user and password are typed.
		before.call();
		logOn(logon, "sysadmin", "Adm1n-pw");
		return workspace = waitFor(ClientSession::firstWorkspace);
	}

	/** Starts the client against the data bus at the port, as a user does; it shows its logon dialog. */
	public static void startClient(int port) throws Exception {
		// Set before main, which reads them as the client starts.
		System.setProperty("cnp.databus.port", String.valueOf(port));
		System.setProperty("cnp.ssl.active", "N");
		// tests run before in this JVM may have left another default request exemplar
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		CNPClientMgr.main(new String[0]);
	}

	/** The logon dialog showing, or null. */
	public static Window logonWindow() {
		return window(w -> find(w, JPasswordField.class) != null);
	}

	/** Types the user and password into the logon dialog and presses its OK. */
	public static void logOn(Window logon, String user, String password) throws Exception {
		now(() -> {
			// JPasswordField is a JTextField, so the user's field is the first text field that is
			// no password field.
			find(logon, JTextField.class, c -> !(c instanceof JPasswordField)).setText(user);
			find(logon, JPasswordField.class).setText(password);
		});
		click(logon, "OK");
	}

	/** The workspace of the first main window once it shows the Enterprise Status, or null. */
	public static Workspace firstWorkspace() {
		WorkspaceFrame f = WorkspaceFrame.getFirstWorkspaceFrame();
		Workspace w = f == null ? null : CNPClientMgr.getWorkspace(f.getAppContext());
		// Ready only with no switch in progress, the Enterprise Status shown and its model there.
		return w != null && !CNPClientMgr.isWorkspaceSwitchInProgress() && "Enterprise Status".equals(w.getName()) && w.getModel() != null ? w : null;
	}

	/** The main window, to own the dialogs the tests open. */
	public static Container frame() throws Exception {
		// Logs on first if that has not been done.
		return (Container) logOn().getParentContainer().getComponent();
	}

	/** Runs the steps with the program's exit caught: exit[0] gets its status. */
	public static void catchingExit(int[] exit, Callable<?> steps) throws Exception {
		// Permits everything but exit. An exit records its status and throws SecurityException
		// instead, so steps sees it as an exception.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			steps.call();
		} finally {
			// Runs also when steps throws; no security manager is installed afterwards.
			System.setSecurityManager(null);
		}
	}

	/** Runs r on the event thread without waiting: it may open a modal dialog. */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	public static void now(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** What the call gives, worked out on the event thread (after what is queued there). */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		// Arrays carry the value and the failure out of the lambda. An exception from call, a
		// RuntimeException too, is thrown again on the caller's thread. invokeAndWait throws if
		// called on the event thread itself.
		Object[] value = new Object[1];
		Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				value[0] = call.call();
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		if (failed[0] != null)
			throw failed[0];
		@SuppressWarnings("unchecked")
		T t = (T) value[0];
		return t;
	}

	/**
	 * Selects the rows of the list until the button answers, as a user does: a list filled on a thread of its own
	 * takes selections only once its selection listener is back.
	 */
	public static AbstractButton selectUntilEnabled(JList list, AbstractButton button, int... rows) throws Exception {
		return waitFor(() -> onEdt(() -> {
			// Cleared first, so setting the same rows again is a change the list's listener sees
			// on every try.
			list.clearSelection();
			list.setSelectedIndices(rows);
			return button.isEnabled() ? button : null;
		}));
	}

	/** The condition's first value that is not null, asked every 100 ms for 30 s. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		return waitFor(300, 100, condition);
	}

	/** The condition's first value that is not null, asked up to the number of times, the pause (ms) between. */
	public static <T> T waitFor(int times, long pause, Callable<T> condition) throws Exception {
		// times × pause is the longest wait: 300 × 100 ms is 30 s. With times 0 it fails at once.
		for (int i = 0; i < times; i++) {
			T value = condition.call();
			if (value != null)
				return value;
			Thread.sleep(pause);
		}
		throw new AssertionError("timed out");
	}

	/** The showing dialog of the title, when it shows. */
	public static Dialog dialog(String title) throws Exception {
		return (Dialog) waitFor(() -> window(titled(title)));
	}

	public static Predicate<Window> titled(String title) {
		return w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle());
	}

	/** Waits for the window to close and the event that showed it to end. */
	public static void closed(Window w) throws Exception {
		waitFor(() -> w.isShowing() ? null : w);
		// An empty event on the event thread returns only after the events queued before it have
		// run.
		now(() -> {});
	}

	/**
	 * Presses and releases the mouse button (MouseEvent.BUTTON1 or BUTTON3, the popup trigger) inside
	 * the area of the component, handing the events to its listeners as a user's click reaches them.
	 */
	public static void mouse(Component c, Rectangle area, int button) {
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			// Handed straight to the listeners, not through the event queue, so it is called on
			// the event thread. The point is 5 pixels inside the area's corner. Only BUTTON3 sets
			// the popup trigger flag.
			MouseEvent e = new MouseEvent(c, id, 0, button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
				area.x + 5, area.y + 5, 1, button == MouseEvent.BUTTON3, button);
			for (MouseListener l : c.getMouseListeners())
				if (id == MouseEvent.MOUSE_PRESSED)
					l.mousePressed(e);
				else
					l.mouseReleased(e);
		}
	}

	/** Presses and releases the right mouse button (the popup trigger) inside the area of the component, through its event dispatch. */
	public static void rightClick(Component c, Rectangle area) {
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, area.x + 5, area.y + 5, 1, true, MouseEvent.BUTTON3));
	}

	/** The area of the chart's point of the series, for mouse and rightClick, found pixel by pixel (on the event thread), or null. */
	public static Rectangle point(JCChart chart, int series, int point) {
		// Scanned column after column. The first pixel picked as the point gives a 10 × 10 area
		// centred on it. mouse and rightClick then hit x - 5 + 5, the pixel found.
		for (int x = 0; x < chart.getWidth(); x++)
			for (int y = 0; y < chart.getHeight(); y++) {
				// The chart must be a JCChartWrapper; another JCChart throws ClassCastException.
				JCDataIndex at = ((JCChartAdapter.JCChartWrapper) chart).pick(new Point(x, y));
				if (at != null && at.getSeriesIndex() == series && at.getPoint() == point)
					return new Rectangle(x - 5, y - 5, 10, 10);
			}
		return null;
	}

	/** Shows the workspace of the name from the shown workspace's menu. */
	public static void showWorkspace(Workspace ws, String name) {
		later(() -> {
			// Every item of the name is clicked, not only the first.
			for (MenuElement item : ws.getPopup().getSubElements())
				if (name.equals(((JMenuItem) item).getText()))
					((JMenuItem) item).doClick();
		});
	}

	/** The chart of the workspace of the name, once it shows with its data. */
	public static JCChart chart(Workspace ws, String name) throws Exception {
		return waitFor(() -> onEdt(() -> {
			JCChart c = name.equals(ws.getName()) && ws.getComponent() != null ? find((Container) ws.getComponent(), JCChart.class) : null;
			return c != null && c.isShowing() && c.getDataView(0).getDataSource() != null ? c : null;
		}));
	}

	/** The first showing window that passes the test, or null. */
	public static Window window(Predicate<Window> p) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && p.test(w))
				return w;
		return null;
	}

	/** The showing component of the type (of the button text, unless null) in any window, or null. */
	public static <T extends Component> T showing(Class<T> type, String text) {
		for (Window w : Window.getWindows())
			for (Component c : all(w))
				if (type.isInstance(c) && c.isShowing() && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
					return type.cast(c);
		return null;
	}

	/** Clicks the menu item of the text in the menu bar of the window (later: it may open a modal dialog). */
	public static void menu(Container window, String text) throws Exception {
		later(waitFor(() -> menuItem(window, text))::doClick);
	}

	/** The item of the text in the menus (and their submenus) of the window's menu bar, or null. */
	public static JMenuItem menuItem(Container window, String text) {
		// Without a root pane menu bar, the first JMenuBar under the window is used.
		JMenuBar bar = window instanceof RootPaneContainer ? ((RootPaneContainer) window).getRootPane().getJMenuBar() : null;
		if (bar == null)
			bar = find(window, JMenuBar.class);
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenuItem item = menuItem(bar.getMenu(i), text);
			if (item != null)
				return item;
		}
		return null;
	}

	static JMenuItem menuItem(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenu && menuItem((JMenu) c, text) != null)
				return menuItem((JMenu) c, text);
			else if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		return null;
	}

	/** Opens the workspace's properties from the menu on the view: the dialog, the view chosen in its tree. */
	public static Window properties(Object view) throws Exception {
		menu(frame(), "Properties...");
		// The properties dialog is known by a component named "WS_NAME".
		Window props = waitFor(() -> window(w -> w instanceof Dialog && named(w, "WS_NAME", Component.class) != null));
		JTree tree = find(props, JTree.class);
		now(() -> {
			// Expanding a row adds the rows under it, so the count is read anew each pass. The
			// view is matched by identity, and the last matching row stays selected.
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			for (int i = 0; i < tree.getRowCount(); i++)
				if (tree.getPathForRow(i).getLastPathComponent() == view)
					tree.setSelectionRow(i);
		});
		return props;
	}

	/** The gallery's thumb nail of the workspace, once a window shows it. */
	public static AbstractButton thumb(String name) throws Exception {
		// The thumb nail is looked up anew on every try: a button found in a layout still changing
		// may be replaced.
		return waitFor(() -> { // the gallery's thumb nails may be laid out anew while it opens
			Window gallery = window(w -> tipped(w, name, true) != null);
			// Matched on part of the tool tip: a name held in another thumb nail's tip may find
			// that one, if it comes first.
			return gallery == null ? null : (AbstractButton) tipped(gallery, name, true);
		});
	}

	/** The component under root whose tool tip is the text (or holds it, with part). */
	@SuppressWarnings("unchecked")
	public static <T extends JComponent> T tipped(Container root, String tip, boolean part) {
		for (Component c : all(root)) {
			String t = c instanceof JComponent ? ((JComponent) c).getToolTipText() : null;
			if (t != null && (part ? t.contains(tip) : t.equals(tip)))
				return (T) c;
		}
		return null;
	}

	/** The enabled button under root of the tool tip, or null. */
	public static AbstractButton tool(Container root, String tip) {
		return find(root, AbstractButton.class, b -> tip.equals(b.getToolTipText()) && b.isEnabled());
	}

	/** Clicks the button of the text under root once it is enabled (later: it may open a modal dialog). */
	public static void click(Container root, String text) throws Exception {
		later(waitFor(() -> find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled()))::doClick);
	}

	public static JLabel label(Container root, String text) {
		return find(root, JLabel.class, l -> text.equals(l.getText()));
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static <T> T find(Container root, Class<T> type) {
		return find(root, type, c -> true);
	}

	/** The first component under root of the type that passes the test, or null. */
	public static <T> T find(Container root, Class<T> type, Predicate<? super T> p) {
		for (Component c : all(root))
			if (type.isInstance(c) && p.test(type.cast(c)))
				return type.cast(c);
		return null;
	}

	/** The component of the name (as the panel definitions name them). */
	public static <T> T named(Container root, String name, Class<T> type) {
		return find(root, type, c -> name.equals(((Component) c).getName()));
	}

	public static List<Component> all(Container root) {
		List<Component> found = new ArrayList<>();
		// Depth first, each component before the ones inside it; root itself is not in the list.
		for (Component c : root.getComponents()) {
			found.add(c);
			if (c instanceof Container)
				found.addAll(all((Container) c));
		}
		return found;
	}
}
