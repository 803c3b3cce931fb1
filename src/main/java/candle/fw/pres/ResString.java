package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Unit;

/**
 * Texts of the resource bundles by key: the bundle's entry key + "_TEXT", else its entry key, else
 * the key itself.
 */
public class ResString {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ResString", "candle.fw.pres", "1.0");

	public static String getString(String key) {
		return getString(key, null);
	}

	/** The text of key in the bundle registered under bundleId (the kfw bundle when none is). */
	public static String getString(String key, String bundleId) {
		// A null key gives null and never reaches a bundle lookup.
		if (key == null)
			return null;
		Bundle bundle = getBundle(bundleId);
		String textKey = key + "_TEXT";
		// The "_TEXT" entry wins only when it exists, so for key "OK" this tries "OK_TEXT" and
		// then "OK".
		return bundle.getString(bundle.getObject(textKey) != null ? textKey : key);
	}

	static Bundle getBundle(String bundleId) {
		// The "_" key only makes the id parse as bundle:key. Only the bundle part of the result is
		// used.
		String probe = bundleId + ":_";
		return bundleId != null && BundleManager.containsID(probe)
				? (Bundle) BundleManager.splitId(probe, null).first : KfwBundle.getBundle();
	}
}
