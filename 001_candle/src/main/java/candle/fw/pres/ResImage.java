package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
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
		if (image == Bundle.getUnknownImage()) {
			if (f.isTracing(classOf.Detail))
				f.print("No art for " + key);
			image = getBlank();
		}
		return (Image) f.exitFunction(image);
	}

	public static Image getImage(ResID rid) {
		return getImage(rid.getResId());
	}

	private static synchronized Image getBlank() {
		if (blank == null)
			blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		return blank;
	}
}
