package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.UnaryPredicate;

import java.util.EventListener;
import java.util.Vector;

/**
 * Hands the events of a PBasedModel on to its listeners. Each listener may be registered with a
 * context, given to it in the event, and with a predicate the event must satisfy to reach it.
 * While suspended, events are dropped.
 */
public class PBasedListenerDispatcher {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Any operation code other than 0 or 1 is delivered as a removal by deliver.
	 */
	static final int PROPERTY_ADDED = 0, PROPERTY_CHANGED = 1, PROPERTY_REMOVED = 2;

	private final Vector entries = new Vector();
	private boolean suspended;

	public void addListener(EventListener l) {
		addListener(l, null, null);
	}

	public void addListener(EventListener l, Object context) {
		addListener(l, context, null);
	}

	public void addListener(EventListener l, UnaryPredicate filter) {
		addListener(l, null, filter);
	}

	public synchronized void addListener(EventListener l, Object context, UnaryPredicate filter) {
		if (l == null)
			throw new NullPointerException();
		// Each entry holds the listener, context and filter at indexes 0, 1 and 2, which
		// removeListener and dispatch read by position; the same listener may be added more than
		// once and is then called once per entry.
		entries.addElement(new Object[] { l, context, filter });
	}

	public synchronized void removeListener(EventListener l) {
		// Listeners are matched by identity, and every entry for them is removed; walking backward
		// keeps the remaining indexes valid.
		for (int i = entries.size() - 1; i >= 0; i--)
			if (((Object[]) entries.elementAt(i))[0] == l)
				entries.removeElementAt(i);
	}

	public synchronized void removeAllListeners() {
		entries.removeAllElements();
	}

	public int listenerCount() {
		return entries.size();
	}

	public void suspend() {
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	public void propertyAdded(PBasedEvent e) {
		dispatch(PROPERTY_ADDED, e);
	}

	public void propertyChanged(PBasedEvent e) {
		dispatch(PROPERTY_CHANGED, e);
	}

	public void propertyRemoved(PBasedEvent e) {
		dispatch(PROPERTY_REMOVED, e);
	}

	/** Delivers the event to each listener, over a copy of the list so listeners may deregister. */
	void dispatch(int operation, PBasedEvent e) {
		// Events that arrive while suspended are dropped, and resume does not replay them.
		if (suspended)
			return;
		Object[] copy;
		synchronized (this) {
			// Listeners added or removed during delivery take effect from the next event.
			copy = entries.toArray();
		}
		for (int i = 0; i < copy.length; i++) {
			Object[] entry = (Object[]) copy[i];
			// The same event object is reused for every entry, so the filter and listener see this
			// entry's context only during their own call.
			e.setContext(entry[1]);
			if (entry[2] == null || ((UnaryPredicate) entry[2]).execute(e))
				deliver((EventListener) entry[0], operation, e);
		}
	}

	void deliver(EventListener l, int operation, PBasedEvent e) {
		PBasedModel.Listener pl = (PBasedModel.Listener) l;
		if (operation == PROPERTY_ADDED)
			pl.propertyAdded(e);
		else if (operation == PROPERTY_CHANGED)
			pl.propertyChanged(e);
		else
			pl.propertyRemoved(e);
	}
}
