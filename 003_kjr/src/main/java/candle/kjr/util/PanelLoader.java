package candle.kjr.util;

import candle.kjr.JR_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.ResourceLoaderPeer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * As a loader of a Bundle, reads a serialized panel (for example "panels/x.ser") from below the
 * bundle's resource base on the class path.
 */
public class PanelLoader implements ResourceLoaderPeer {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("PanelLoader", "candle.kjr.util", "1.0");

	public Object load(Bundle bundle, Object key, Class propsType) {
		if (!Component.class.isAssignableFrom(propsType) || !(key instanceof String))
			return null;
		Function f = unit.entry(entryOf.Public, "load(Bundle,Object,Class)");
		Object panel = null;
		InputStream in = PanelLoader.class.getClassLoader().getResourceAsStream(bundle.getResourceBase() + "/" + key);
		if (in != null) {
			try (ObjectInputStream ois = new ObjectInputStream(in)) {
				panel = ois.readObject();
			} catch (Exception e) {
				if (f.isTracing(classOf.Error))
					f.print(e, true);
			}
		}
		return f.exitFunction(panel);
	}
}
