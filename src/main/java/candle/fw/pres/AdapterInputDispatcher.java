/*
 * Fans each of the eleven AdapterInputListener callbacks out to every registered listener. Each
 * public method wraps its call in a lambda and passes it to fire, which walks a snapshot of the
 * list in the order the listeners were added.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.Vector;
import java.util.function.Consumer;

/**
 * Hands an adapter's input events on to its listeners, in the order they were added.
 */
public class AdapterInputDispatcher implements AdapterInputListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterInputDispatcher", "candle.fw.pres", "1.0");

	/**
	 * Duplicates are kept: a listener added twice is called twice per event, and one
	 * removeListener call takes out only its first occurrence.
	 */
	private final Vector listeners = new Vector();

	public void addListener(AdapterInputListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(AdapterInputListener listener) {
		listeners.removeElement(listener);
	}

	public void removeAllListeners() {
		listeners.removeAllElements();
	}

	/**
	 * The list is copied first, so a listener that adds or removes listeners while being called
	 * affects only later events. An exception from one listener ends the loop, so the listeners
	 * after it miss that event.
	 */
	private void fire(Consumer<AdapterInputListener> call) {
		for (Object l : listeners.toArray())
			call.accept((AdapterInputListener) l);
	}

	public void leftMouseClick(AdapterInputEvent e) {
		fire(l -> l.leftMouseClick(e));
	}

	public void leftMouseDoubleClick(AdapterInputEvent e) {
		fire(l -> l.leftMouseDoubleClick(e));
	}

	public void leftMousePressed(AdapterInputEvent e) {
		fire(l -> l.leftMousePressed(e));
	}

	public void leftMouseReleased(AdapterInputEvent e) {
		fire(l -> l.leftMouseReleased(e));
	}

	public void rightMouseClick(AdapterInputEvent e) {
		fire(l -> l.rightMouseClick(e));
	}

	public void rightMouseDoubleClick(AdapterInputEvent e) {
		fire(l -> l.rightMouseDoubleClick(e));
	}

	public void rightMousePressed(AdapterInputEvent e) {
		fire(l -> l.rightMousePressed(e));
	}

	public void rightMouseReleased(AdapterInputEvent e) {
		fire(l -> l.rightMouseReleased(e));
	}

	public void enterKeyPress(AdapterInputEvent e) {
		fire(l -> l.enterKeyPress(e));
	}

	public void escapeKeyPress(AdapterInputEvent e) {
		fire(l -> l.escapeKeyPress(e));
	}

	/**
	 * The same event object goes to every listener, so a context one listener sets on it is seen
	 * by the listeners called after it.
	 */
	public void popupRequested(AdapterInputEvent e) {
		fire(l -> l.popupRequested(e));
	}
}
