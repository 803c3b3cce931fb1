package candle.fw;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.BinaryPredicate;

/**
 * An Accessor doing nothing, for accessors to override what they support: no value, no write, the
 * display form is the value's text, a new text is taken as is, and there are no properties. Keys
 * of accessors read "type:PREFIX.name".
 */
public abstract class AccessorAdapter implements Accessor {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AccessorAdapter", "candle.fw", "1.0");

	public Object getValue(PBased object, String name, Object target) {
		return null;
	}

	public void setValue(PBased object, String name, Object target, Object value) {
	}

	public String getDisplayValue(PBased object, String name, Object value) {
		// A null value stays null rather than becoming the text "null".
		return value == null ? null : value.toString();
	}

	public Object toInternalValue(PBased object, String name, Object oldValue, String newValue) {
		return newValue;
	}

	public Object getProperties(PBasedTree tree, Object node, PBased object, Object target, BinaryPredicate filter) {
		return null;
	}

	/** The name part of an accessor key "type:PREFIX.name" (the key itself without the prefix). */
	protected String dropAccessorPrefix(String key, String prefix) {
		int at = key.indexOf(prefix + ".");
		// Example: key "type:PREFIX.name" with prefix "PREFIX" finds "PREFIX." at 5 and returns
		// "name". Only the first occurrence counts, and a key without it comes back whole.
		return at < 0 ? key : key.substring(at + prefix.length() + 1);
	}

	/** Whether the descriptor is marked hidden ("-16026", as an attribute is). */
	protected boolean isHidden(PBased descriptor) {
		// Only Boolean.TRUE counts; a missing property or the text "true" does not.
		return Boolean.TRUE.equals(descriptor.getProperty("-16026"));
	}
}
