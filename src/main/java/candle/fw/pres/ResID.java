package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

/**
 * A resource id, that is a key of the text or image bundles.
 */
public class ResID {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ResID", "candle.fw.pres", "1.0");

	private final String resId;

	public ResID(String resId) {
		this.resId = resId;
	}

	public String getResId() {
		return resId;
	}
}
