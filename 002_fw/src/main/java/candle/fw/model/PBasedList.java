package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.Sequence;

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

	public void insert(int index, Object value) {
		if (value == null)
			throw new NullPointerException();
		PBasedArray.insert((Sequence) getContainer(), index, value);
		if (listeners != null)
			listeners.fire(this, PBasedSequenceListenerDispatcher.ADDED, value, null, new Integer(index));
	}

	public Object cloneShallow() throws CloneNotSupportedException {
		return new PBasedList(this, false);
	}

	public Object cloneDeep() throws CloneNotSupportedException {
		return new PBasedList(this, true);
	}
}
