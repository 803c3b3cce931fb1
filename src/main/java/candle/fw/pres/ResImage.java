package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Images of the image bundle by key. A key without art (no entry, or no image file shipped) gives
 * a blank, transparent placeholder, never null.
 */
public class ResImage {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ResImage", "candle.fw.pres", "1.0");

	private static Image blank;

	public static Image getImage(String key) {
		Function f = unit.entry(entryOf.Public, "getImage(String)");
		Image image = KfwImageBundle.getBundle().getImage(key);
		// The bundle reports a missing key by returning its shared unknown image, so the check
		// compares by identity and swaps that image for the blank one.
		if (image == Bundle.getUnknownImage()) {
			if (f.isTracing(classOf.Detail))
				f.print("No art for " + key);
			image = getBlank();
		}
		return (Image) f.exitFunction(image);
	}

	/** The image of key in the image bundle registered under bundleId (the kfw one when none is). */
	public static Image getImage(String key, String bundleId) {
		// The probe uses the "bundleId:key" form that the bundle manager splits. Only its bundle
		// part is used, and a null bundleId falls back to the kfw bundle.
		String probe = bundleId + ":" + key;
		Bundle bundle = bundleId != null && BundleManager.containsID(probe)
				? (Bundle) BundleManager.splitId(probe, null).first : null;
		if (bundle == null)
			return getImage(key);
		Image image = bundle.getImage(key);
		return image == Bundle.getUnknownImage() ? getBlank() : image;
	}

	public static Image getImage(ResID rid) {
		return getImage(rid.getResId());
	}

	/**
	 * The 16x16 transparent image is made once and shared by every caller. It is synchronized so
	 * that concurrent first calls get the same instance.
	 */
	private static synchronized Image getBlank() {
		if (blank == null)
			blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		return blank;
	}
}
