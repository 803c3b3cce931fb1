// Stand-in for the topology viewer library: the field definitions (with defaults) of a kind of data map.
package com.ibm.ps.reuse.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class RuMetaData {
	private final Map fields_ = new LinkedHashMap();

	public RuMetaData add(AField field) {
		fields_.put(field.key_, field);
		return this;
	}

	public AField getFieldDefinition(String key) {
		return (AField) fields_.get(key);
	}

	public Object defaultOf(String key) {
		AField f = getFieldDefinition(key);
		return f == null ? null : f.def_;
	}

	public static class AField {
		final String key_;
		Object def_;

		AField(String key, Object def) {
			key_ = key;
			def_ = def;
		}
	}

	public static class BOOL extends AField {
		public BOOL(String key, boolean def) {
			super(key, Boolean.valueOf(def));
		}

		public void setDefaultValue(boolean def) {
			def_ = Boolean.valueOf(def);
		}
	}

	public static class COLOR extends AField {
		public COLOR(String key, RuColor def) {
			super(key, def);
		}

		public void setDefaultValue(RuColor def) {
			def_ = def;
		}
	}

	public static class FONT extends AField {
		public FONT(String key, RuFont def) {
			super(key, def);
		}

		public void setDefaultValue(RuFont def) {
			def_ = def;
		}
	}

	public static class STRING extends AField {
		private int max_;

		/** The stand-in keeps no minimum length and validates nothing. */
		public STRING(String key, int min, int max, String def, boolean nullable) {
			super(key, def);
			max_ = max;
		}

		public void updateConstraints(int min, int max, String def) {
			max_ = max;
			def_ = def;
		}

		public int getMaxLength() {
			return max_;
		}

		public String getDefaultString() {
			return (String) def_;
		}
	}

	public static class NUMBER extends AField {
		private long min_, max_;

		public NUMBER(String key, long min, long max, long def) {
			super(key, Long.valueOf(def));
			min_ = min;
			max_ = max;
		}

		public void updateConstraints(long min, long max, long def) {
			min_ = min;
			max_ = max;
			def_ = Long.valueOf(def);
		}

		public long getMin() {
			return min_;
		}

		public long getMax() {
			return max_;
		}
	}

	/** A plug-in field; its default is given in the "class=name;" form. */
	public static class PLUGIN extends AField {
		public PLUGIN(String key, String def) {
			super(key, RuCodePlugin.parse(def));
		}

		public void setDefaultString(String def) {
			def_ = RuCodePlugin.parse(def);
		}
	}

	public static class OBJ extends AField {
		public OBJ(String key) {
			super(key, null);
		}
	}

	public static class ATTRS extends AField {
		public ATTRS(String key, RuAttributes def) {
			super(key, def);
		}
	}
}
