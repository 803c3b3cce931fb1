// Stand-in for the topology viewer library: a map of named values whose missing entries fall back to the defaults of its metadata.
package com.ibm.ps.reuse.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RuDataMap {
	private final Map map_ = new LinkedHashMap();
	private final RuMetaData md_;

	public RuDataMap() {
		this(null);
	}

	public RuDataMap(RuMetaData md) {
		md_ = md;
	}

	public final RuMetaData getMetaData() {
		return md_;
	}

	/** The value set here (or in a layer), without metadata defaults. */
	protected Object find(String key) {
		return map_.get(key);
	}

	public Object getObject(String key) {
		Object o = find(key);
		return o != null || md_ == null ? o : md_.defaultOf(key);
	}

	public void setObject(String key, Object value) {
		map_.put(key, value);
	}

	public boolean containsKey(String key) {
		return map_.containsKey(key);
	}

	public Set keySet() {
		return map_.keySet();
	}

	public Object remove(String key) {
		return map_.remove(key);
	}

	public String getString(String key) {
		Object o = getObject(key);
		return o == null ? null : o.toString();
	}

	public void setString(String key, String value) {
		setObject(key, value);
	}

	public boolean getBoolean(String key) {
		Object o = getObject(key);
		return o instanceof Boolean ? ((Boolean) o).booleanValue() : Boolean.parseBoolean(String.valueOf(o));
	}

	public void setBoolean(String key, boolean value) {
		setObject(key, Boolean.valueOf(value));
	}

	public double getNumber(String key) {
		Object o = getObject(key);
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	public void setNumber(String key, double value) {
		setObject(key, Double.valueOf(value));
	}

	public RuPoint getPoint(String key) {
		return (RuPoint) getObject(key);
	}

	public void setPoint(String key, RuPoint value) {
		setObject(key, value);
	}

	public RuColor getColor(String key) {
		return (RuColor) getObject(key);
	}

	public void setColor(String key, RuColor value) {
		setObject(key, value);
	}

	public RuFont getFont(String key) {
		return (RuFont) getObject(key);
	}

	public void setFont(String key, RuFont value) {
		setObject(key, value);
	}

	/** Copies the values set here into another map. */
	protected void copyTo(RuDataMap to) {
		to.map_.putAll(map_);
	}

	public String toString() {
		return getClass().getSimpleName() + map_;
	}
}
