package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

/**
 * A PBasedSequence kept in an Array.
 */
public class PBasedArray extends PBasedSequence {
	public static final String copyright = FW_Globals.IBMCopyright;

	private static final long serialVersionUID = 262144L;

	public PBasedArray() {
		setContainer(new Array());
	}

	/** The array becomes the container of this sequence; it is not copied. */
	public PBasedArray(Array array) {
		setContainer(array);
	}

	public PBasedArray(PBasedArray source) {
		super(source);
	}

	public PBasedArray(PBasedArray source, boolean deep) {
		super(source, deep);
	}

	public void insert(int index, Object value) {
		// Null is refused before the container changes, so no event is fired.
		if (value == null)
			throw new NullPointerException();
		insert((Sequence) getContainer(), index, value);
		// Listeners hear of the insert only after it is done, with the index as an Integer.
		if (listeners != null)
			listeners.fire(this, PBasedSequenceListenerDispatcher.ADDED, value, null, new Integer(index));
	}

	/** Removes and returns the element at index. */
	public Object remove(int index) {
		// The iterator walks index steps from the start, so removal cost grows with the index.
		Iterator at = begin();
		at.advance(index);
		return remove(at);
	}

	/** The first element holding every visible property of pattern, or null. */
	public PBased findFirst(PBased pattern) {
		int index = indexOf(pattern);
		return index < 0 ? null : (PBased) at(index);
	}

	public Object cloneShallow() throws CloneNotSupportedException {
		return new PBasedArray(this, false);
	}

	public Object cloneDeep() throws CloneNotSupportedException {
		return new PBasedArray(this, true);
	}

	/** Inserts value before index in any sequence, shifting the later elements up. */
	static void insert(Sequence s, int index, Object value) {
		int n = s.size();
		// index == n is allowed and appends.
		if (index < 0 || index > n)
			throw new IndexOutOfBoundsException("Attempt to insert at " + index + " when valid range is 0.." + n);
		// The loop shifts from the end downwards so nothing is overwritten before it is copied.
		// Example: [a,b,c] with x at 1: push gives [a,b,c,x], shift gives [a,b,b,c], put gives
		// [a,x,b,c].
		s.pushBack(value);
		for (int i = n; i > index; i--)
			s.put(i, s.at(i - 1));
		s.put(index, value);
	}
}
