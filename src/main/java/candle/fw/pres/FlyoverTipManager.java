package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

/**
 * The one switch for the event flyovers of all trees: renderers show flyovers only while enabled.
 */
public class FlyoverTipManager {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("FlyoverTipManager", "candle.fw.pres", "1.0");

	private static final FlyoverTipManager shared = new FlyoverTipManager();

	/**
	 * Volatile so a change made on one thread is seen by renderers painting on another; flyovers
	 * start enabled.
	 */
	private volatile boolean enabled = true;

	public static FlyoverTipManager sharedInstance() {
		return shared;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
