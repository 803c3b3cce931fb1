/*
 * Runs the browser workspace's Find dialog as a user would: log on, switch to the Enterprise
 * Browser workspace through the gallery when another workspace is current, load a temporary local
 * page, then search it twice. A word on the page must end up selected and kept as the previous
 * criteria. A word not there brings a message box, after which the earlier selection and both
 * typed words in the combo's list remain. Each waitFor is given a supplier that returns null until
 * the awaited state holds.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.frame;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwBundle;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Find in the browser view as a user runs it: a page of this machine shown in the enterprise's
 * browser workspace, the view's Find tool, a word of the page found and selected, a word not on
 * the page told as not found.
 */
public class FindComboJobTest {

	@Test
	public void findsTextInTheBrowserPage() throws Exception {
		Workspace ws = ClientSession.logOn();
		if (!"Enterprise Browser".equals(ws.getName())) {
			BrowserHelpTest.menu("Show Workspace Gallery...");
			Window gallery = waitFor(() -> BrowserHelpTest.window(w -> BrowserHelpTest.tipped(w, "Enterprise Browser", true) != null));
			later(((AbstractButton) BrowserHelpTest.tipped(gallery, "Enterprise Browser", true))::doClick);
		}
		BrowserAdapter browser = waitFor(() -> {
			BrowserAdapter.BrowserPanel p = find(frame(), BrowserAdapter.BrowserPanel.class);
			// A browser panel and the workspace name are both required, so the adapter is not
			// taken from the workspace that was showing before the switch.
			return p != null && "Enterprise Browser".equals(ws.getName()) ? p.getAdapter() : null;
		});
		File page = BrowserHelpTest.page(Files.createTempDirectory("find").toFile(), "fox.html", "Foxes", "The quick brown fox");
		BrowserHelpTest.go(browser, page.toURI().toString());
		JEditorPane pane = BrowserHelpTest.shows(browser, "Foxes");
		later(((AbstractButton) BrowserHelpTest.tipped(BrowserHelpTest.view(browser), "Find...", false))::doClick);
		Dialog find = ClientSession.dialog(KfwBundle.getBundle().getString("KFWz003077a"));
		JComboBox text = named(find, "FIND_TEXT", JComboBox.class);
		JTextComponent editor = (JTextComponent) text.getEditor().getEditorComponent();
		AbstractButton findButton = button(find, "Find"), next = button(find, "Find Next");
		// Find starts disabled while the combo's text is empty.
		assertFalse(findButton.isEnabled());
		now(() -> editor.setText("Brown"));
		later(findButton::doClick);
		// The page reads "The quick brown fox", so typing Brown selects brown: the match ignores
		// case.
		assertEquals("brown", waitFor(pane::getSelectedText));
		// The criteria keep the text as typed, not as matched.
		assertEquals("Brown", browser.getPreviousCriteria().at(0));
		// After a find, Find is disabled and Find Next is enabled.
		assertFalse(findButton.isEnabled() || !next.isEnabled());
		now(() -> editor.setText("zebra"));
		later(findButton::doClick);
		Window message = waitFor(() -> BrowserHelpTest.window(w -> find(w, JOptionPane.class) != null));
		assertEquals(KfwBundle.getBundle().getString("KFWc1028e"), find(message, JOptionPane.class).getMessage());
		later(button(message, "OK")::doClick);
		ClientSession.closed(message);
		// The failed search leaves the earlier selection in place.
		assertEquals("brown", pane.getSelectedText());
		// Both searched words, Brown and zebra, are in the combo's list, including the one that
		// was not found.
		assertEquals(2, text.getItemCount());
		later(button(find, "Close")::doClick);
		ClientSession.closed(find);
	}
}
