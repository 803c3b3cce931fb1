/*
 * Eleven callbacks, one per kind of input: eight for the mouse (left or right button; click,
 * double click, press, release), two for keys and one for a popup request.
 */
package candle.fw.pres;

import java.util.EventListener;

/**
 * Told of the mouse and key input on an adapter's component.
 */
public interface AdapterInputListener extends EventListener {
	/**
	 * AdapterInputDispatcher forwards each call unchanged to its own listeners.
	 */
	void leftMouseClick(AdapterInputEvent event);

	void leftMouseDoubleClick(AdapterInputEvent event);

	void leftMousePressed(AdapterInputEvent event);

	void leftMouseReleased(AdapterInputEvent event);

	void rightMouseClick(AdapterInputEvent event);

	void rightMouseDoubleClick(AdapterInputEvent event);

	void rightMousePressed(AdapterInputEvent event);

	void rightMouseReleased(AdapterInputEvent event);

	void enterKeyPress(AdapterInputEvent event);

	void escapeKeyPress(AdapterInputEvent event);

	void popupRequested(AdapterInputEvent event);
}
