/*
 * Relays the three layout callbacks: each method walks a snapshot of the listener list and calls
 * the same method on every entry, passing the one event it received.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.Vector;

/**
 * Hands the layout events of a splitter on to its listeners, in the order they were added.
 */
public class AdapterLayoutDispatcher implements AdapterLayoutListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterLayoutDispatcher", "candle.fw.pres", "1.0");

	/**
	 * Only AdapterLayoutListeners can be added, so the casts below need no type check. A listener
	 * added twice is called twice.
	 */
	private final Vector listeners = new Vector();

	public void addListener(AdapterLayoutListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(AdapterLayoutListener listener) {
		listeners.removeElement(listener);
	}

	public void removeAllListeners() {
		listeners.removeAllElements();
	}

	public void adapterAdded(AdapterLayoutEvent e) {
		for (Object l : listeners.toArray())
			((AdapterLayoutListener) l).adapterAdded(e);
	}

	public void adapterRemoved(AdapterLayoutEvent e) {
		for (Object l : listeners.toArray())
			((AdapterLayoutListener) l).adapterRemoved(e);
	}

	/**
	 * Iterating an array copy lets a listener unregister itself, or register others, while it
	 * handles the event.
	 */
	public void adapterReparented(AdapterLayoutEvent e) {
		for (Object l : listeners.toArray())
			((AdapterLayoutListener) l).adapterReparented(e);
	}
}
