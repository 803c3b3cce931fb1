/*
 * Passes model selections and openings to every registered listener in the order added; being a
 * ModelSelectListener itself, it can stand wherever one listener is expected.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.Vector;

/**
 * Hands model selections on to the listeners, in the order they were added.
 */
public class ModelSelectDispatcher implements ModelSelectListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ModelSelectDispatcher", "candle.fw.model", "1.0");

	private final Vector listeners = new Vector();

	public void addListener(ModelSelectListener listener) {
		// Duplicates are kept: a listener added twice is told twice, and removeListener drops only
		// one copy.
		listeners.addElement(listener);
	}

	public void removeListener(ModelSelectListener listener) {
		listeners.removeElement(listener);
	}

	public void removeAllListeners() {
		listeners.removeAllElements();
	}

	public void modelSelected(ModelEvent e) {
		// Loops over a snapshot, so listeners may change the list during the call.
		for (Object l : listeners.toArray())
			((ModelSelectListener) l).modelSelected(e);
	}

	public void modelOpened(ModelEvent e) {
		for (Object l : listeners.toArray())
			((ModelSelectListener) l).modelOpened(e);
	}
}
