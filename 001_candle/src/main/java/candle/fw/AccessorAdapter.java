package candle.fw;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.BinaryPredicate;

/**
 * An Accessor doing nothing, for accessors to override what they support: no value, no write, the
 * display form is the value's text, a new text is taken as is, and there are no properties.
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
		return value == null ? null : value.toString();
	}

	public Object toInternalValue(PBased object, String name, Object oldValue, String newValue) {
		return newValue;
	}

	public Object getProperties(PBasedTree tree, Object node, PBased object, Object target, BinaryPredicate filter) {
		return null;
	}
}
