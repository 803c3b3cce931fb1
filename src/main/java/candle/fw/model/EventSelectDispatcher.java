/*
 * Passes each event selection to every registered listener in the order added; since it is an
 * EventSelectListener itself, it can be registered wherever one listener is expected.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.Vector;

/**
 * Hands event selections on to the listeners, in the order they were added.
 */
public class EventSelectDispatcher implements EventSelectListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("EventSelectDispatcher", "candle.fw.model", "1.0");

	private final Vector listeners = new Vector();

	public void addListener(EventSelectListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(EventSelectListener listener) {
		listeners.removeElement(listener);
	}

	public void removeAllListeners() {
		listeners.removeAllElements();
	}

	public void eventSelected(ModelEvent e) {
		// Loops over a snapshot array, so a listener may add or remove listeners during the call
		// without breaking the loop.
		for (Object l : listeners.toArray())
			((EventSelectListener) l).eventSelected(e);
	}
}
