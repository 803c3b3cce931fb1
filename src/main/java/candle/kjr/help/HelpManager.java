package candle.kjr.help;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.io.File;
import java.net.URL;

/**
 * Turns help ids (for example "kfw.dialog.properties") into URLs of help pages and shows them
 * through the HelpLoader the application set. A help id names the page id + ".htm" below the help
 * base: the system property kjr.help.base, else a "help" folder on the class path, else the
 * "help" folder of the working directory.
 */
public class HelpManager {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("HelpManager", "candle.kjr.help", "1.0");

	private static HelpLoader loader = new DefaultBrowserLoader();

	public static void initialize(HelpLoader helpLoader) {
		// A null loader is stored as given, and loadTopic then throws NullPointerException.
		loader = helpLoader;
	}

	/** Shows the help page of a help id (or a URL, taken as it is). */
	public static void loadTopic(String helpId, String bookManager) {
		Function f = unit.entry(entryOf.Public, "loadTopic(String,String)");
		// A colon after the second character marks a URL such as "http:" or "file:", which is
		// passed on unchanged. A colon at index 0 or 1, as in "c:\x", is still taken as a help id.
		// A null helpId throws NullPointerException.
		loader.loadTopic(helpId.indexOf(':') > 1 ? helpId : idToURL(helpId), bookManager);
		f.exit();
	}

	public static String idToURL(String helpId) {
		// Dots are kept as they are, not turned into folders. With base "file:/h/", the id
		// "kfw.dialog.properties" gives "file:/h/kfw.dialog.properties.htm".
		return base() + helpId + ".htm";
	}

	/** The URL of the page describing an attribute table of an application (by affinity). */
	public static String attributeURL(String affinity, String tableName) {
		return base() + "attributes/" + tableName.toLowerCase() + ".htm";
	}

	private static String base() {
		// The property is read on every call, so changing it affects the next URL built.
		String base = System.getProperty("kjr.help.base");
		if (base == null) {
			// The trailing slash asks for the folder itself. The result is null when no class path
			// entry has one.
			URL url = HelpManager.class.getClassLoader().getResource("help/");
			base = url != null ? url.toString() : new File("help").toURI().toString();
		}
		// The slash is added only when missing, so a base "file:/h" and a base "file:/h/" give the
		// same URLs.
		return base.endsWith("/") ? base : base + "/";
	}
}
