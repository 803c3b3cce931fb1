package candle.fw.model;

import java.util.EventListener;

/**
 * Told when an event (a situation event row) is selected.
 */
public interface EventSelectListener extends EventListener {
	/**
	 * EventSelectDispatcher calls this once for each time the listener was added.
	 */
	void eventSelected(ModelEvent event);
}
