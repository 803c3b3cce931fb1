package candle.fw.model;

import java.util.Enumeration;

/**
 * Read access to a set of named properties, with an optional overriding set searched first.
 */
public interface PBased {
	Object getProperty(String key);
	/**
	 * With ignoreOverriding true, the overriding set is skipped.
	 */
	Object getProperty(String key, boolean ignoreOverriding);
	/**
	 * dflt is returned when neither set holds the key.
	 */
	Object getProperty(String key, Object dflt);
	Object getProperty(String key, Object dflt, boolean ignoreOverriding);
	PropertyElement getPropertyElement(String key);
	int propertyCount();
	boolean containsProperty(String key);
	Enumeration propertyNames();
	Enumeration propertyElements();
	PBased getProperties();
	PBased getOverridingProperties();
}
