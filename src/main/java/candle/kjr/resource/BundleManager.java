package candle.kjr.resource;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Pair;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The registry of the application's Bundles by id. A full resource id "bundleId:key" (for
 * example "kfw:KFW011") names a key of a registered bundle; texts asked for under an id no
 * registered bundle has come back as that id.
 */
public class BundleManager {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("BundleManager", "candle.kjr.resource", "1.0");

	/**
	 * Keyed by bundle id; adding a bundle whose id is taken replaces the earlier one.
	 */
	private static final Hashtable<String, Bundle> bundles = new Hashtable<>();

	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	public static void addBundle(Bundle bundle) {
		bundles.put(bundle.getId(), bundle);
	}

	/** Whether id has the form "bundleId:key" with a registered bundleId. */
	public static boolean containsID(String id) {
		// Both sides of the first ':' must be non-empty: "kfw:" and ":x" fail, and "kfw:a:b" names
		// the key "a:b".
		int sep = id == null ? -1 : id.indexOf(':');
		return sep > 0 && sep < id.length() - 1 && bundles.containsKey(id.substring(0, sep));
	}

	/**
	 * The bundle and key an id names, as Pair(Bundle, key); an id without a registered bundle
	 * prefix is a key of the bundle defaultId.
	 */
	public static Pair splitId(String id, String defaultId) {
		if (containsID(id)) {
			int sep = id.indexOf(':');
			return new Pair(bundles.get(id.substring(0, sep)), id.substring(sep + 1));
		}
		// defaultId must not be null here, since Hashtable refuses null keys. An unregistered
		// defaultId gives a Pair with a null bundle.
		return new Pair(bundles.get(defaultId), id);
	}

	/**
	 * The bundle and key an id names: "bundleId:key", or a bare key that a registered bundle holds
	 * as an image (an image file's name) or as a text: the image bundle has keys of the texts' too
	 * ("-1022" the image of Name).
	 */
	private static Pair resolve(String id, boolean image) {
		if (containsID(id))
			return splitId(id, null);
		// Bundles are searched in table order, which is unspecified, so a key held by two bundles
		// may come from either.
		for (Bundle b : bundles.values()) {
			Object value = id == null ? null : b.getObject(id);
			// A value counts as an image when it is an Image or its text ends in .gif, .png or
			// .jpg, case sensitive; "a.PNG" counts as text.
			if (value != null && (value instanceof Image || String.valueOf(value).matches(".*\\.(gif|png|jpg)")) == image)
				return new Pair(b, id);
		}
		return null;
	}

	public static String getString(String id) {
		Pair p = resolve(id, false);
		// When no bundle holds the id, the id itself is the text.
		return p == null ? id : ((Bundle) p.first).getString((String) p.second);
	}

	/**
	 * The text of an id with {0}... replaced by arg, or by the elements of arg when it is an array;
	 * an id that no bundle holds is itself the pattern, no id (a type without text) gives arg.
	 */
	public static String getString(String id, Object arg) {
		Pair p = resolve(id, false);
		if (p != null)
			return ((Bundle) p.first).getString((String) p.second, arg);
		if (id == null)
			return arg == null ? null : arg.toString();
		try {
			// A pattern that cannot be parsed gives back the id unformatted.
			return FixMessageFormat.format(id, arg instanceof Object[] ? (Object[]) arg : new Object[] { arg });
		} catch (IllegalArgumentException e) {
			return id;
		}
	}

	/** The image of an id, or null when no registered bundle has it. */
	public static Image getImage(String id) {
		Pair p = resolve(id, true);
		Image image = p == null ? null : ((Bundle) p.first).getImage((String) p.second);
		// The placeholder is turned into null, compared by identity, so callers can tell an image
		// is missing.
		return image == Bundle.getUnknownImage() ? null : image;
	}

	/**
	 * Registers, once, the documentation bundle "doc" + appId of an application: the resource
	 * bundle of that base name on the class path (for example docknt.properties), if there is one.
	 */
	public static synchronized void loadApplicationBundle(String appId) {
		Function f = unit.entry(entryOf.Public, "loadApplicationBundle(String)");
		String id = "doc" + appId;
		// Registers at most once: a bundle already under this id is kept, however it was added.
		if (!bundles.containsKey(id)) {
			try {
				// Probes first, so a missing bundle is not registered; the Bundle constructor
				// would only trace it and keep going.
				java.util.ResourceBundle.getBundle(id, getCurrentLocale());
				addBundle(new Bundle(id, id, getCurrentLocale()));
			} catch (MissingResourceException e) {
				if (f.isTracing(classOf.Detail))
					f.print("No bundle " + id);
			}
		}
		f.exit();
	}
}
