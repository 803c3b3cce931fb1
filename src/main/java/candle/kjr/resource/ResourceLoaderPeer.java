package candle.kjr.resource;

/**
 * Turns a resource of a Bundle into an object of a wanted type (an image, a panel...), or
 * returns null to leave it to the next loader of the bundle.
 */
public interface ResourceLoaderPeer {
	/**
	 * Returns an object of propsType for key, or null to pass the key on.
	 */
	Object load(Bundle bundle, Object key, Class propsType);
}
