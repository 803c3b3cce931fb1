/*
 * Keeps the elements in a doubly linked DList. Inserts shift elements through the shared
 * PBasedArray.insert helper, and the list tells its sequence listeners of each added element.
 */
package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * A PBasedSequence kept in a DList.
 */
public class PBasedList extends PBasedSequence {
	public static final String copyright = FW_Globals.IBMCopyright;

	private static final long serialVersionUID = 262144L;

	public PBasedList() {
		setContainer(new DList());
	}

	public PBasedList(PBasedList source, boolean deep) {
		super(source, deep);
	}

	/**
	 * Rejects null elements. The index must lie in 0..size. For example, with 3 elements,
	 * insert(1, v) appends v, moves the elements at 2 and 1 up one place, then puts v at 1. The
	 * ADDED event is built only when a dispatcher exists.
	 */
	public void insert(int index, Object value) {
		if (value == null)
			throw new NullPointerException();
		PBasedArray.insert((Sequence) getContainer(), index, value);
		if (listeners != null)
			listeners.fire(this, PBasedSequenceListenerDispatcher.ADDED, value, null, new Integer(index));
	}

	/** Whether an element matches value under comparator. */
	public boolean contains(Object value, BinaryPredicate comparator) {
		// Scans from the first element and stops at the first match. Each test passes value first,
		// then the element. An empty list gives false.
		for (Enumeration e = elements(); e.hasMoreElements();)
			if (comparator.execute(value, e.nextElement()))
				return true;
		return false;
	}

	/**
	 * Both clones go through the copy constructor, which copies the properties and the container,
	 * shallowly or deeply.
	 */
	public Object cloneShallow() throws CloneNotSupportedException {
		return new PBasedList(this, false);
	}

	public Object cloneDeep() throws CloneNotSupportedException {
		return new PBasedList(this, true);
	}
}
