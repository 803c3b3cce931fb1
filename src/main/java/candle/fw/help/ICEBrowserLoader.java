package candle.fw.help;

import candle.fw.pres.dialogs.ICEBrowserDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpLoader;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

/**
 * Help loader that keeps one help browser dialog in a static field shared by every instance, so
 * all callers reuse the same window until shutdown.
 */
public class ICEBrowserLoader implements HelpLoader, KfwIds {

	private Bundle bundle = KfwBundle.getBundle();

	static Unit unit;

	static {
		// The assignment to null is overwritten at once by the next line; the unit ends up as the
		// constructed one either way.
		unit = null;
		unit = new Unit("ICEBrowserLoader",
				"candle.fw.help", 
				"1.3");
	}

	/**
	 * Public and static, so any code may read or replace it; shutdown only cleans up whatever
	 * dialog it holds at that moment.
	 */
	public static ICEBrowserDialog browser = null;

	/*
	 * Shows the topic in the shared help browser, creating it on first use.
	 */
	public void loadTopic(String cNodeId, String bookManager) {
	
		Function function = unit.entry(entryOf.Public, "loadTopic(String,String)");
		// The first call creates the dialog and registers it with SingletonManager; later calls
		// reuse it while it is open and only navigate. A browser the user closed is gone (disposed
		// with its adapter), so a new one replaces it.
		if (browser == null || !browser.isDisplayable()) {
			SingletonManager.remove(browser);
			browser = new ICEBrowserDialog(bundle
					.getString("KFW011"), cNodeId);

			SingletonManager.add(browser);
		} else {
			browser.gotoLocation(cNodeId);
		}
		// Activation shows the (modal) browser on both branches, so a reused browser comes to the
		// front as well as a new one.
		browser.activate();
		function.exit();
	}
	
	/*
	 * Opens the topic in a newly created help browser.
	 */
	public void loadTopic(String cNodeId, String bookManager, String windowId) {
		Function function = unit.entry(entryOf.Public, "loadTopic(String,String,String)");
		// Always builds a new dialog and overwrites the shared field without cleanup or
		// SingletonManager registration, so shutdown later sees only this newest dialog.
		browser = new ICEBrowserDialog(bundle
				.getString("KFW011"), cNodeId);
		browser.show();
		function.exit();
	}

	/**
	 * 
	 * Cleans up and releases the shared help browser
	 * 
	 */
	public static void shutdown() {

		Function function = unit.entry(entryOf.Public, "shutdown()");
		if (browser != null) {
			// Cleanup, then deregistration, then clearing the field, so the next loadTopic call
			// builds and registers a fresh dialog.
			browser.cleanup();
			SingletonManager.remove(browser);
			browser = null;
		}
		function.exit();
	}
}
