package candle.kjr.resource;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.PanelLoader;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * A resource bundle of the application under a short id (for example "kfw"), whose texts,
 * mnemonics, images and panels are looked up by key. Images and panels are made from the
 * bundle's values by the resource loaders added to it. A text value marks its mnemonic with '^'
 * ("^File"). With resolving switched off (system property kjr.bundle.resolve starting with 'n',
 * or setResolveText(false)) texts show their resource ids instead.
 */
public class Bundle {

	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("Bundle", "candle.kjr.resource", "1.0");

	/**
	 * Read once when the class loads. Any value starting with n or N, e.g. "no", turns resolving
	 * off; unset means on.
	 */
	private static boolean resolveText = !System.getProperty("kjr.bundle.resolve", "y").toLowerCase().startsWith("n");

	private static Image unknownImage;

	private final String id;

	private final String name;

	/**
	 * Stays null when no resource bundle was found, and every lookup then finds nothing.
	 */
	private ResourceBundle resources;

	/**
	 * Asked in the order they were added; the first non-null result wins.
	 */
	private final List<ResourceLoaderPeer> loaders = new ArrayList<>();

	/**
	 * One cache for loaded images and cached panels, keyed by image key or by panel name.
	 */
	private final Map<Object, Object> loaded = new Hashtable<>();

	public Bundle(String id, String name, Locale locale) {
		Function f = unit.entry(entryOf.Public, "Bundle(String,String,Locale)");
		this.id = id;
		this.name = name;
		try {
			// A missing bundle is only traced; the Bundle is still made, with no resources.
			resources = ResourceBundle.getBundle(name, locale);
		} catch (MissingResourceException e) {
			if (f.isTracing(classOf.Error))
				f.print("No resources for bundle " + name + ": " + e.getMessage());
		}
		f.exit();
	}

	public String getId() {
		return id;
	}

	/** The class-path folder of the bundle's files, for example "candle/fw/resources". */
	public String getResourceBase() {
		// E.g. "candle.fw.resources.kfw" gives "candle/fw/resources"; a name without dots gives
		// "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(0, dot).replace('.', '/');
	}

	/** The full id "bundleId:key" under which BundleManager finds a key of this bundle. */
	public String makeResID(String key) {
		return id + ":" + key;
	}

	public void addResourceLoader(ResourceLoaderPeer loader) {
		loaders.add(loader);
	}

	public static boolean getResolveText() {
		return resolveText;
	}

	public static void setResolveText(boolean resolve) {
		resolveText = resolve;
	}

	/** The raw value of a key, or null when the bundle has none. */
	public Object getObject(String key) {
		try {
			return resources == null ? null : resources.getObject(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/** The text of a key without its mnemonic mark; a missing key gives the key itself. */
	public String getString(String key) {
		// With resolving off, every key, even a missing one, comes back as its full id, e.g.
		// "kfw:KFW011".
		if (!resolveText)
			return makeResID(key);
		Object value = getObject(key);
		// A missing key and a non-text value both give the key itself.
		if (!(value instanceof String))
			return key;
		String s = (String) value;
		int mark = s.indexOf('^');
		// The mark is dropped only before a letter or digit: "^File" gives "File", while "a ^ b"
		// or a trailing '^' stays as written.
		return mark >= 0 && mark + 1 < s.length() && Character.isLetterOrDigit(s.charAt(mark + 1))
				? s.substring(0, mark) + s.substring(mark + 1) : s;
	}

	/** The text of a key with {0}... replaced by arg, or by the elements of arg when it is an array. */
	public String getString(String key, Object arg) {
		// An array argument spreads over {0}, {1} and on; any other value, null too, fills only
		// {0}.
		return format(key, arg instanceof Object[] ? (Object[]) arg : new Object[] { arg });
	}

	public String getString(String key, Object arg0, Object arg1) {
		return format(key, new Object[] { arg0, arg1 });
	}

	private String format(String key, Object[] args) {
		String text = getString(key);
		// Only a present key is formatted while resolving is on. Otherwise the text comes back
		// with its braces. MessageFormat rules apply, so a single quote must be doubled.
		return resolveText && getObject(key) != null ? MessageFormat.format(text, args) : text;
	}

	/** The key code of the character after '^' in the key's text, or 0 when it has none. */
	public int getMnemonic(String key) {
		Object value = getObject(key);
		// Unlike getString, any character after '^' counts, resolving is ignored and the result is
		// upper case: "^file" gives 'F'.
		String s = value instanceof String ? (String) value : "";
		int mark = s.indexOf('^');
		return mark >= 0 && mark + 1 < s.length() ? Character.toUpperCase(s.charAt(mark + 1)) : 0;
	}

	/** The image of a key, made by the loaders; a key with no image gives getUnknownImage(). */
	public Image getImage(String key) {
		// A missing image is not cached, so every later call asks the loaders again. The
		// placeholder is returned but never stored.
		Object image = loaded.get(key);
		if (image == null) {
			image = load(key, Image.class);
			if (image == null)
				return getUnknownImage();
			loaded.put(key, image);
		}
		return (Image) image;
	}

	/** The panel stored under name (a file below the resource base, for example "panels/x.ser"). */
	public <T> T getPanel(String name, boolean cached) {
		return getPanel(name, null, cached);
	}

	/**
	 * The panel stored under name, typed by the caller (a CPanel). A cached panel is loaded once
	 * and shared; otherwise each call loads a new one. params are the context its handler reads, and
	 * become client properties of the panel.
	 */
	public <T> T getPanel(String name, Hashtable params, boolean cached) {
		Function f = unit.entry(entryOf.Public, "getPanel(String,Hashtable,boolean)");
		// An uncached request always loads a new panel and leaves the cache untouched.
		Object panel = cached ? loaded.get(name) : null;
		if (panel == null) {
			// Without params the loaders make the panel; with params PanelLoader does, and the
			// loaders are not asked.
			panel = params == null ? load(name, JComponent.class) : new PanelLoader().load(this, name, params);
			if (cached && panel != null)
				loaded.put(name, panel);
		}
		// Put on every panel returned, cached ones too. A shared panel keeps properties from
		// earlier calls, and a new value for a key replaces the old one.
		if (panel instanceof JComponent && params != null)
			for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				((JComponent) panel).putClientProperty(e.getKey(), e.getValue());
			}
		if (panel == null && f.isTracing(classOf.Error))
			f.print("Panel " + name + " not found in bundle " + id);
		return (T) f.exitFunction(panel);
	}

	private Object load(Object key, Class type) {
		for (ResourceLoaderPeer loader : loaders) {
			Object o = loader.load(this, key, type);
			if (o != null)
				return o;
		}
		return null;
	}

	/** The one image shown for an image that could not be found: a blank placeholder. */
	public static synchronized Image getUnknownImage() {
		// Made once under the class lock. BundleManager.getImage compares against it by identity,
		// so it must stay this one instance.
		if (unknownImage == null)
			unknownImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		return unknownImage;
	}
}
