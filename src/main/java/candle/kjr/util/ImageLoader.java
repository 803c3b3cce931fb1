package candle.kjr.util;

import candle.kjr.JR_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.ResourceLoaderPeer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads images from the class path. As a loader of a Bundle it makes the image of a key whose
 * value is an image file name below the bundle's resource base (or an Image itself).
 */
public class ImageLoader implements ResourceLoaderPeer {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("ImageLoader", "candle.kjr.util", "1.0");

	public Object load(Bundle bundle, Object key, Class propsType) {
		// Only String keys asked for as an Image are handled; for any other request this loader
		// gives null.
		if (!Image.class.isAssignableFrom(propsType) || !(key instanceof String))
			return null;
		Object value = bundle.getObject((String) key);
		if (value instanceof Image)
			return value;
		// A value that is neither an Image nor a String gives null.
		return value instanceof String ? getImage(bundle.getResourceBase(), (String) value) : null;
	}

	/** The image in file name below the class-path folder basePath, or null when there is none. */
	public Image getImage(String basePath, String name) {
		Function f = unit.entry(entryOf.Public, "getImage(String,String)");
		Image image = null;
		// The path is basePath and name joined by a slash, for example "images" and "a.gif" give
		// "images/a.gif". A missing resource leaves the image null.
		URL url = ImageLoader.class.getClassLoader().getResource(basePath + "/" + name);
		try {
			if (url != null)
				image = ImageIO.read(url);
		} catch (Exception e) {
			// Read failures are only traced, and the caller gets null.
			if (f.isTracing(classOf.Error))
				f.print("Image " + url + " not read: " + e);
		}
		return (Image) f.exitFunction(image);
	}
}
