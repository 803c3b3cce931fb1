package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.util.EventObject;

/**
 * A map image (its name is the source) has been loaded, or not.
 */
public class MapLoaderEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final boolean loaded;

	/**
	 * The map name becomes the event source; EventObject rejects a null source with
	 * IllegalArgumentException.
	 */
	public MapLoaderEvent(String mapName, boolean loaded) {
		super(mapName);
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
