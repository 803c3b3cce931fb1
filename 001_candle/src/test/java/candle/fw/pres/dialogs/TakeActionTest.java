package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.WorkspaceFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import portalserver.PortalServer;

/**
 * Take action and launch as a user runs them: logged on to the stand-in, a managed system of the
 * navigator, its context menu, the dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TakeActionTest {
	private static JTree navigator;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("cnp.databus.port", String.valueOf(new PortalServer().start(0)));
		System.setProperty("cnp.ssl.active", "N");
		RequestFactory.registerDefaultExemplar(QueryModelMgr.make());
		CNPClientMgr.main(new String[0]);
		Window logon = waitFor(() -> window(w -> find(w, JPasswordField.class) != null));
		SwingUtilities.invokeAndWait(() -> {
			find(logon, JTextField.class).setText("sysadmin");
			find(logon, JPasswordField.class).setText("Adm1n-pw");
			button(logon, "OK").doClick();
		});
		Workspace ws = waitFor(() -> {
			WorkspaceFrame f = WorkspaceFrame.getFirstWorkspaceFrame();
			Workspace w = f == null ? null : CNPClientMgr.getWorkspace(f.getAppContext());
			return w != null && !CNPClientMgr.isWorkspaceSwitchInProgress() && "Enterprise Status".equals(w.getName()) ? w : null;
		});
		navigator = find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
	}

	/** Stop Time Service sent to both NT systems; the status of each comes back from the stand-in. */
	@Test
	public void job1TakeAction() throws Exception {
		Window dialog = open(1, "Take Action...", "Take Action");
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JComboBox.class).setSelectedIndex(1);
			JList systems = find(dialog, JList.class);
			assertEquals(2, systems.getModel().getSize());
			systems.setSelectionInterval(0, 1);
			assertEquals("net stop w32time", find(dialog, JTextField.class, "Stop Time Service").getText());
			button(dialog, "OK").doClick();
		});
		Window status = waitFor(() -> window(w -> "Action Status".equals(((Dialog) w).getTitle())));
		String shown = waitFor(() -> find(status, JTextArea.class).getText().contains("BRAVO") ? find(status, JTextArea.class).getText() : null);
		assertEquals("Stop Time Service: Primary:ALPHA:NT: Return code 0: net stop w32time\n"
			+ "Primary:BRAVO:NT: Return code 0: net stop w32time", shown);
		SwingUtilities.invokeAndWait(() -> status.dispose());
	}

	/** An offline system is refused by the stand-in; with no system chosen nothing can be sent. */
	@Test
	public void job2TakeActionOnOfflineSystem() throws Exception {
		Window dialog = open(4, "Take Action...", "Take Action");
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JComboBox.class).setSelectedIndex(2);
			JList systems = find(dialog, JList.class);
			systems.clearSelection();
			assertFalse(button(dialog, "OK").isEnabled());
			systems.setSelectedValue("charlie:LZ", false);
			assertTrue(button(dialog, "OK").isEnabled());
			button(dialog, "OK").doClick();
		});
		Window status = waitFor(() -> window(w -> "Action Status".equals(((Dialog) w).getTitle())));
		assertEquals("Disk Usage: charlie:LZ: Managed system charlie:LZ is offline: the action was not sent",
			waitFor(() -> find(status, JTextArea.class).getText().contains("charlie") ? find(status, JTextArea.class).getText() : null));
		SwingUtilities.invokeAndWait(() -> status.dispose());
	}

	/** Opens the context menu of the navigator's row and runs its item; gives the dialog it opens. */
	static Window open(int row, String item, String title) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			navigator.setSelectionRow(row);
			Rectangle r = navigator.getRowBounds(row);
			navigator.dispatchEvent(new MouseEvent(navigator, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		JMenuItem menu = waitFor(() -> {
			for (Window w : Window.getWindows())
				for (Component c : all(w))
					if (c instanceof JMenuItem && c.isShowing() && item.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
			return null;
		});
		SwingUtilities.invokeLater(menu::doClick);
		return waitFor(() -> window(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())));
	}

	static Window window(java.util.function.Predicate<Window> test) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog && test.test(w))
				return w;
		return null;
	}

	static AbstractButton button(Container root, String text) {
		for (Component c : all(root))
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		return null;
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

	static <T> T find(Container root, Class<T> type, Object... except) {
		for (Component c : all(root))
			if (type.isInstance(c) && (except.length == 0 || !except[0].equals(((JTextField) c).getText())))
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
