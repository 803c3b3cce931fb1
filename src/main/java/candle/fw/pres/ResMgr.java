package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.resource.BundleManager;

import java.awt.Image;

/**
 * Images of the registered bundles, found by key and bundle id.
 */
public class ResMgr {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The image of the key in the bundle of the id; null when that bundle has none for it. */
	public static Image getImage(String key, String bundleId) {
		// A null bundleId is joined as the text "null". It does not select a default bundle.
		return BundleManager.getImage(bundleId + ":" + key);
	}
}
