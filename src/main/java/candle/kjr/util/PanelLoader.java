package candle.kjr.util;

import candle.kjr.JR_Globals;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelParser;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.ResourceLoaderPeer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * As a loader of a Bundle, reads a panel definition (for example "panels/x.ser") from below the
 * bundle's resource base on the class path and builds its panel (see CPanelParser).
 */
public class PanelLoader implements ResourceLoaderPeer {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("PanelLoader", "candle.kjr.util", "1.0");

	public Object load(Bundle bundle, Object key, Class propsType) {
		// Only String keys asked for as a Component are built; any other request gives null.
		if (!Component.class.isAssignableFrom(propsType) || !(key instanceof String))
			return null;
		return load(bundle, (String) key, (Hashtable) null);
	}

	/** Builds the panel with context handed to its handler (see CPanelDialog.create). */
	public Object load(Bundle bundle, String key, Hashtable context) {
		Function f = unit.entry(entryOf.Public, "load(Bundle,Object,Class)");
		Object panel = null;
		InputStream in = PanelLoader.class.getClassLoader().getResourceAsStream(bundle.getResourceBase() + "/" + key);
		if (in != null) {
			// The try closes the definition stream whether parsing succeeds or fails.
			try (InputStream def = in) {
				CPanelDialog dialog = CPanelParser.parse(def, bundle);
				dialog.create(context, false);
				// The top panel is taken only after create has run with the caller's context.
				panel = dialog.getTopPanel();
			} catch (Exception e) {
				// Any failure is only traced, and null is returned.
				if (f.isTracing(classOf.Error))
					f.print(e, true);
			}
		}
		return f.exitFunction(panel);
	}
}
