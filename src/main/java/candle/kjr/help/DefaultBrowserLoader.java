/*
 * Opens a URL in a browser: the program Client names, started with the URL as its only argument,
 * or else the desktop's default browser. Failures are caught and only traced, so callers never see
 * them.
 */
package candle.kjr.help;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Desktop;
import java.net.URI;

/**
 * Shows documents in the desktop's default web browser.
 */
public class DefaultBrowserLoader implements HelpLoader {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("DefaultBrowserLoader", "candle.kjr.help", "1.0");

	public void loadTopic(String url, String bookManager) {
		Function f = unit.entry(entryOf.Public, "loadTopic(String,String)");
		try {
			String browser = Client.getDefaultBrowser();
			if (browser != null)
				new ProcessBuilder(browser, url).start();
			else
				Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			// A malformed URL or a desktop that cannot browse also ends here, and nothing is
			// thrown.
			if (f.isTracing(classOf.Error))
				f.print("Browser not started for " + url + ": " + e);
		}
		f.exit();
	}

	/** The browser decides about its windows, so this is loadTopic(url, bookManager). */
	public void loadTopic(String url, String bookManager, String windowId) {
		loadTopic(url, bookManager);
	}
}
