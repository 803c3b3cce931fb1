package candle.fw.pres.adapters;

/**
 * Told when a map view has loaded (or failed to load) its map image.
 */
public interface MapLoaderObserver {
	/**
	 * The event's source is the map name, and isLoaded is false when loading failed.
	 */
	void mapLoadComplete(MapLoaderEvent event);
}
