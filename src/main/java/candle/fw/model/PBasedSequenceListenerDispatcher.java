/*
 * Gives the element, column and cell events of a sequence operation codes after the base class's
 * property codes. fire packs an element change into a PBasedEvent of three fixed keys and hands it
 * to the inherited dispatch. That method filters per listener and calls deliver here, which routes
 * the code to the matching listener method.
 */
package candle.fw.model;

import java.util.EventListener;

/**
 * Hands the events of a PBasedSequence on to its PBasedSequence.Listener listeners; the column
 * and cell events of a PBasedTable reach only its PBasedTable.Listener listeners.
 */
public class PBasedSequenceListenerDispatcher extends PBasedListenerDispatcher {
	/**
	 * Codes 3 to 7 are element events for any PBasedSequence.Listener. Codes 8 to 10 are column
	 * and cell events that only a PBasedTable.Listener receives.
	 */
	static final int ADDED = 3, REMOVED = 4, SET_REMOVED = 5, REPLACED = 6, SET_REPLACED = 7,
		COLUMN_ADDED = 8, COLUMN_REMOVED = 9, CELL_REPLACED = 10;

	public void elementAdded(PBasedEvent e) {
		dispatch(ADDED, e);
	}

	public void elementRemoved(PBasedEvent e) {
		dispatch(REMOVED, e);
	}

	public void elementsRemoved(PBasedEvent e) {
		dispatch(SET_REMOVED, e);
	}

	public void elementReplaced(PBasedEvent e) {
		dispatch(REPLACED, e);
	}

	public void elementsReplaced(PBasedEvent e) {
		dispatch(SET_REPLACED, e);
	}

	public void columnAdded(PBasedEvent e) {
		dispatch(COLUMN_ADDED, e);
	}

	public void columnRemoved(PBasedEvent e) {
		dispatch(COLUMN_REMOVED, e);
	}

	public void cellReplaced(PBasedEvent e) {
		dispatch(CELL_REPLACED, e);
	}

	/** Sends an event carrying value ("-15000"), the old value if any ("-15010") and index ("-15020"). */
	void fire(PBasedSequence source, int operation, Object value, Object oldValue, Object index) {
		// No property set or event is built when nobody listens.
		if (listenerCount() == 0)
			return;
		// A property set holds no null values, so a null value or old value is left out of the
		// event. The index is always stored; for a cell change it is a Pair of row and column
		// Integers.
		PropertySet props = new PropertySet(3);
		if (value != null)
			props.putProperty("-15000", value);
		if (oldValue != null)
			props.putProperty("-15010", oldValue);
		props.putProperty("-15020", index);
		dispatch(operation, new PBasedEvent(source, props));
	}

	/**
	 * The listener is cast to PBasedSequence.Listener before the switch. Even a table listener
	 * must implement it, or a ClassCastException is thrown.
	 */
	void deliver(EventListener l, int operation, PBasedEvent e) {
		PBasedSequence.Listener sl = (PBasedSequence.Listener) l;
		switch (operation) {
			case ADDED: sl.elementAdded(e); break;
			case REMOVED: sl.elementRemoved(e); break;
			case SET_REMOVED: sl.elementsRemoved(e); break;
			case REPLACED: sl.elementReplaced(e); break;
			case SET_REPLACED: sl.elementsReplaced(e); break;
			// Table codes reach only listeners that also implement PBasedTable.Listener; others
			// get nothing. Any code other than COLUMN_ADDED and COLUMN_REMOVED goes to
			// cellReplaced.
			default:
				if (l instanceof PBasedTable.Listener) {
					PBasedTable.Listener tl = (PBasedTable.Listener) l;
					if (operation == COLUMN_ADDED)
						tl.columnAdded(e);
					else if (operation == COLUMN_REMOVED)
						tl.columnRemoved(e);
					else
						tl.cellReplaced(e);
				}
		}
	}
}
