/*
 * Extends PBased with writes: single properties by key, with overloads for primitive values and a
 * flag for ignoring overriding, single elements, removals, and whole property sets, plain or
 * overriding.
 */
package candle.fw.model;

/**
 * A PBased whose properties can be put, replaced and removed.
 */
public interface MutablePBased extends PBased {
	Object putProperty(String key, Object value);
	Object putProperty(String key, Object value, boolean ignoreOverriding);
	Object putProperty(String key, boolean value);
	Object putProperty(String key, int value);
	Object putProperty(String key, long value);
	Object putProperty(String key, double value);
	PropertyElement putPropertyElement(PropertyElement pe);
	void removeProperty(String key);
	void setProperties(PBased ps);
	void setOverridingProperties(PBased ps);
}
