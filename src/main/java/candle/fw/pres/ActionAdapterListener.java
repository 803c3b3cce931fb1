package candle.fw.pres;

import java.util.EventListener;

/**
 * Told when an ActionAdapter is performed.
 */
public interface ActionAdapterListener extends EventListener {
	/**
	 * Every listener of an ActionDispatcher receives the same event instance, so changes one
	 * listener makes are seen by the next.
	 */
	void actionPerformed(ActionAdapterEvent event);
}
