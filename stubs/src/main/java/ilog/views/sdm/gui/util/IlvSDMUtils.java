// Stand-in for the diagram and graph-layout library: SDM helpers.
package ilog.views.sdm.gui.util;

import ilog.views.sdm.IlvSDMEngine;

import java.net.MalformedURLException;
import java.net.URL;

public class IlvSDMUtils {
	/** A resource of the class, else the path relative to the base, else null. */
	public static URL findURL(URL base, Class c, String path) throws MalformedURLException {
		URL u = c.getResource(path);
		return u != null || base == null ? u : new URL(base, path.startsWith("/") ? path.substring(1) : path);
	}

	/** Gives the engine the style sheet found there. */
	public static void openCSS(String css, IlvSDMEngine engine, Class c, URL base) throws MalformedURLException {
		engine.setStyleSheet(findURL(base, c, css));
	}
}
