/*
 * Relays adapter events to listeners kept in one list of any EventListener type. Each event method
 * walks a snapshot of that list and calls only the entries that implement the matching interface,
 * silently skipping the others.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.EventListener;
import java.util.Vector;

/**
 * Hands adapter events on, in the order the listeners were added: lifecycle events to the
 * AdapterLifecycleListeners, model changes to the AdapterModelListeners.
 */
public class AdapterDispatcher implements AdapterLifecycleListener, AdapterModelListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterDispatcher", "candle.fw.pres", "1.0");

	/**
	 * Both kinds of listener share this list. A listener added twice is called twice per event,
	 * and one removeListener call drops only its first occurrence.
	 */
	private final Vector listeners = new Vector();

	public void addListener(EventListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(EventListener listener) {
		listeners.removeElement(listener);
	}

	public void removeAllListeners() {
		listeners.removeAllElements();
	}

	public void adapterCreated(AdapterEvent e) {
		// Iterating an array copy lets a listener add or remove listeners during the call without
		// disturbing this loop; such a change applies from the next event on.
		for (Object l : listeners.toArray())
			if (l instanceof AdapterLifecycleListener)
				((AdapterLifecycleListener) l).adapterCreated(e);
	}

	public void adapterDestroyed(AdapterEvent e) {
		for (Object l : listeners.toArray())
			if (l instanceof AdapterLifecycleListener)
				((AdapterLifecycleListener) l).adapterDestroyed(e);
	}

	public void adapterModelChanged(AdapterEvent e) {
		for (Object l : listeners.toArray())
			if (l instanceof AdapterModelListener)
				((AdapterModelListener) l).adapterModelChanged(e);
	}
}
