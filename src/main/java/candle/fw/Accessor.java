package candle.fw;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Reads and writes a value of an object for a named attribute or property, converts it to and
 * from its display form, and lists an object's properties as tree nodes. Accessors are singletons
 * made by name (their static make()).
 */
public interface Accessor {
	/**
	 * Reads the value named by name from target; object describes that attribute or property.
	 */
	Object getValue(PBased object, String name, Object target);

	void setValue(PBased object, String name, Object target, Object value);

	/**
	 * The text shown for value; toInternalValue turns edited text back into a value.
	 */
	String getDisplayValue(PBased object, String name, Object value);

	/**
	 * oldValue is the value the edited text replaces.
	 */
	Object toInternalValue(PBased object, String name, Object oldValue, String newValue);

	/** Adds the properties of target as nodes under node of tree and returns the added node. */
	Object getProperties(PBasedTree tree, Object node, PBased object, Object target, BinaryPredicate filter);
}
