package candle.fw.pres;

import java.util.EventListener;

/**
 * Told when adapters are added to or removed from a context.
 */
public interface AdapterLifecycleListener extends EventListener {
	/**
	 * AdapterDispatcher hands these only to listeners of this interface.
	 */
	void adapterCreated(AdapterEvent event);

	void adapterDestroyed(AdapterEvent event);
}
