package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.frame;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwBundle;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The browser view of a workspace and the help as a user runs them: logged on to the stand-in,
 * the enterprise's browser workspace chosen in the gallery, pages of this machine opened, a link
 * followed, the view's home set in its properties; the help from the Help menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserHelpTest {
	private static Workspace ws;
	private static File one, two;

	@BeforeClass
	public static void start() throws Exception {
		ws = ClientSession.logOn();
		File dir = Files.createTempDirectory("pages").toFile();
		one = page(dir, "one.html", "Page one", "<a href=\"two.html\">To page two</a>");
		two = page(dir, "two.html", "Page two", "The second page");
	}

	/** The default home, then page one typed in, its link followed and Back; an empty location is put back. */
	@Test
	public void job1BrowserViewOpensFollowsAndGoesBack() throws Exception {
		menu("Show Workspace Gallery...");
		later(ClientSession.thumb("Enterprise Browser")::doClick);
		BrowserAdapter browser = waitFor(() -> {
			BrowserAdapter.BrowserPanel p = find(frame(), BrowserAdapter.BrowserPanel.class);
			return p != null && "Enterprise Browser".equals(ws.getName()) ? p.getAdapter() : null;
		});
		JEditorPane pane = shows(browser, "Product information");
		assertTrue(browser.getCurrentLocation().endsWith("/help/kfw.menu.productinfo.htm"));
		go(browser, one.toURI().toString());
		shows(browser, "Page one");
		click(pane, "To page two");
		shows(browser, "Page two");
		assertEquals(two.toURI().toString(), browser.getCurrentLocation());
		later(((AbstractButton) tipped(view(browser), "Backward", false))::doClick);
		shows(browser, "Page one");
		go(browser, " ");
		assertEquals(one.toURI().toString(), ((JTextField) tipped(view(browser), "Location", false)).getText());
	}

	/** The view's properties: an empty provided home is refused, page two is taken; Home then shows it. */
	@Test
	public void job2BrowserPropertiesSetTheHome() throws Exception {
		BrowserAdapter browser = find(frame(), BrowserAdapter.BrowserPanel.class).getAdapter();
		Window props = ClientSession.properties(browser);
		AbstractButton provided = waitFor(() -> button(props, "Use provided location"));
		now(provided::doClick);
		JTextField home = find(provided.getParent(), JTextField.class);
		now(() -> home.setText(""));
		now(button(props, "Apply")::doClick);
		assertEquals(0, browser.getHomeOption());
		now(() -> home.setText(two.toURI().toString()));
		later(button(props, "OK")::doClick);
		ClientSession.closed(props);
		assertEquals(2, browser.getHomeOption());
		later(((AbstractButton) tipped(view(browser), "Home", false))::doClick);
		shows(browser, "Page two");
	}

	/** Help > Contents shows the contents page in the help browser, its link followed and Back; closed, About shows its page in a new one. */
	@Test
	public void job3HelpOpensAHelpPage() throws Exception {
		menu("Contents and Index");
		Dialog help = ClientSession.dialog(KfwBundle.getBundle().getString("KFW011"));
		JEditorPane pane = waitFor(() -> heading(help, "Contents"));
		click(pane, "Product information");
		waitFor(() -> heading(help, "Product information"));
		later(((AbstractButton) tipped(help, "Backward", false))::doClick);
		waitFor(() -> heading(help, "Contents"));
		later(() -> help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING)));
		ClientSession.closed(help);
		menu(ResString.getString("ABOUT"));
		Window about = waitFor(() -> window(w -> w != help && help.getTitle().equals(((Dialog) w).getTitle())));
		waitFor(() -> heading(about, "Product information"));
	}

	/** The help beside Edit Managed System Groups (its page here) still goes Backward after the situation editor, opened and closed meanwhile, is gone. */
	@Test
	public void job4HelperBrowserOutlivesAnotherDialog() throws Exception {
		Files.copy(one.toPath(), new File(one.getParentFile(), "kfw.dialog.msleditor.htm").toPath());
		System.setProperty("kjr.help.base", one.getParentFile().toURI().toString());
		menu("Managed System Groups...");
		Dialog groups = ClientSession.dialog("Edit Managed System Groups");
		JEditorPane pane = waitFor(() -> heading(groups, "Page one"));
		System.clearProperty("kjr.help.base");
		menu("Situation Editor...");
		Window editor = waitFor(() -> window(w -> ((Dialog) w).getTitle().startsWith("Situations for - ")));
		later(button(editor, "Cancel")::doClick);
		ClientSession.closed(editor);
		click(pane, "To page two");
		waitFor(() -> heading(groups, "Page two"));
		later(((AbstractButton) waitFor(() -> tipped(groups, "Backward", false)))::doClick);
		waitFor(() -> heading(groups, "Page one"));
		later(() -> groups.dispatchEvent(new WindowEvent(groups, WindowEvent.WINDOW_CLOSING)));
		ClientSession.closed(groups);
	}

	static File page(File dir, String name, String title, String body) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
		return f;
	}

	/** Types the location in the view's location field and presses Enter. */
	static void go(BrowserAdapter browser, String location) throws Exception {
		JTextField field = tipped(view(browser), "Location", false);
		now(() -> {
			field.setText(location);
			field.postActionEvent();
		});
	}

	/** Clicks the link of the text in the page. */
	static void click(JEditorPane pane, String link) throws Exception {
		now(() -> {
			try {
				int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(link);
				Rectangle r = pane.modelToView2D(at + 2).getBounds();
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static JEditorPane shows(BrowserAdapter browser, String heading) throws Exception {
		JEditorPane pane = waitFor(() -> heading((Container) browser.getComponent(), heading));
		now(() -> {}); // the event that showed the page ends before the location is read
		return pane;
	}

	/** The browser pane under root, once its page begins with the heading. */
	static JEditorPane heading(Container root, String heading) throws Exception {
		JEditorPane pane = find(root, JEditorPane.class);
		return pane != null && pane.getDocument().getText(0, pane.getDocument().getLength()).trim().startsWith(heading) ? pane : null;
	}

	static <T extends JComponent> T tipped(Container root, String tip, boolean part) {
		return ClientSession.tipped(root, tip, part);
	}

	/** The view showing the browser: its title, tool bar and page. */
	static Container view(BrowserAdapter browser) {
		Container c = (Container) browser.getComponent();
		while (tipped(c, "Location", false) == null)
			c = c.getParent();
		return c;
	}

	/** The first showing dialog that passes the test, or null. */
	static Window window(java.util.function.Predicate<Window> p) {
		return ClientSession.window(w -> w instanceof Dialog && p.test(w));
	}

	static void menu(String text) throws Exception {
		ClientSession.menu(frame(), text);
	}
}
