package candle.fw.util;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;

/**
 * A container of named values (a table of rows), as the filters read and fill it: a value is
 * named by its column, in the row an iterator is at.
 */
public interface NamedValueContainer extends Container {
	/** The value named in the row at row; fails when no value has the name. */
	Object getValue(String name, ForwardIterator row) throws FailedOperationException;

	/** The class of the values of the name; fails when no value has the name. */
	Class getType(String name) throws FailedOperationException;

	/** Removes all the rows. */
	void clear();
}
