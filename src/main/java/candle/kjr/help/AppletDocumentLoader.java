/*
 * Hands a URL to the browser that holds the applet kept in JR_AppContext, naming the target
 * window, and traces a failure instead of passing it on.
 */
package candle.kjr.help;

import candle.kjr.JR_AppContext;
import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.net.URL;

/**
 * Shows documents in the web browser that holds the client's applet, in a new browser window.
 */
public class AppletDocumentLoader implements HelpLoader {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("AppletDocumentLoader", "candle.kjr.help", "1.0");

	public void loadTopic(String url, String bookManager) {
		// Without a window name, "_blank" asks the browser for a new window.
		loadTopic(url, bookManager, "_blank");
	}

	public void loadTopic(String url, String bookManager, String windowId) {
		Function f = unit.entry(entryOf.Public, "loadTopic(String,String,String)");
		try {
			JR_AppContext.getApplet().getAppletContext().showDocument(new URL(url), windowId);
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("Document " + url + " not shown: " + e);
		}
		// Reached on both paths, so each entry is matched by an exit.
		f.exit();
	}
}
