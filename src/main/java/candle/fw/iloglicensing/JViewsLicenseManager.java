package candle.fw.iloglicensing;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * Registers the client with the licensing of the diagram library before its tools run. The client
 * holds no licence key, so nothing is registered.
 */
public class JViewsLicenseManager {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("JViewsLicenseManager", "candle.fw.iloglicensing", "1.0");

	/**
	 * Keeps no state, so it may be called any number of times; it only traces at Detail level.
	 */
	public static void RegisterApplication() {
		Function f = unit.entry(entryOf.Public, "RegisterApplication()");
		if (f.isTracing(classOf.Detail))
			f.print("No licence key: the application is not registered");
		f.exit();
	}
}
