package candle.fw.pres;

import java.util.EventListener;

/**
 * Told when an adapter is given another model.
 */
public interface AdapterModelListener extends EventListener {
	/**
	 * AdapterDispatcher hands this only to listeners of this interface.
	 */
	void adapterModelChanged(AdapterEvent event);
}
