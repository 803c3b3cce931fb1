package candle.kjr;

import java.applet.Applet;

/**
 * The application's context in the library: the applet it runs in, when it runs as one.
 */
public class JR_AppContext {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Shared by all callers; null until setApplet runs.
	 */
	private static Applet applet;

	/** The applet of a browser client, or null for a desktop client. */
	public static Applet getApplet() {
		return applet;
	}

	public static void setApplet(Applet a) {
		applet = a;
	}
}
