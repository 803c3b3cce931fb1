package candle.fw.model;

import java.util.EventListener;

/**
 * Told when a model is selected or opened (for example in the navigator).
 */
public interface ModelSelectListener extends EventListener {
	/**
	 * The event's source is the component that reported the selection.
	 */
	void modelSelected(ModelEvent event);

	void modelOpened(ModelEvent event);
}
