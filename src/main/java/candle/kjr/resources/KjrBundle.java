/*
 * Holds the library's own texts as a list resource bundle and hands out one lazily created Bundle
 * over them. The first getBundle call registers that Bundle with BundleManager under "kjr" and
 * with SingletonManager; later calls return the same instance.
 */
package candle.kjr.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.util.IntegerVersion;
import candle.kjr.util.PanelLoader;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Versioned;

import java.util.ListResourceBundle;

/**
 * The texts of the library, under the bundle id "kjr"; its panels are read by a PanelLoader.
 */
public class KjrBundle extends ListResourceBundle implements KjrIds, Versioned {

	private static final IntegerVersion version = new IntegerVersion(100);

	private static Bundle bundle;

	/**
	 * Synchronized so that two concurrent first calls cannot create and register two Bundles.
	 */
	public static synchronized Bundle getBundle() {
		if (bundle == null) {
			// The class name is the base name, so ResourceBundle.getBundle finds this class, or a
			// locale variant of it, as the backing resources.
			bundle = new Bundle(KJR_BUNDLE_ID, KjrBundle.class.getName(), BundleManager.getCurrentLocale());
			bundle.addResourceLoader(new PanelLoader());
			BundleManager.addBundle(bundle);
			SingletonManager.add(bundle);
		}
		return bundle;
	}

	public Object getVersion() {
		return version.getVersion();
	}

	public int compareVersion(Object passed) {
		return version.compareVersion(passed);
	}

	/**
	 * Each row pairs a key with its text; Bundle.getString looks texts up by these keys.
	 */
	protected Object[][] getContents() {
		return new Object[][] {
			{ "KJR430", "Sample Text" },
			{ "KJRa046", "Reset" },
			{ "KJRa047", "Default" },
			{ "KJRa048", "Help" },
			{ "KJRg001", "Input" },
		};
	}
}
