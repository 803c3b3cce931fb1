package candle.fw.pres;

import java.util.EventListener;

/**
 * Told of the changes of a layout of adapters.
 */
public interface AdapterLayoutListener extends EventListener {
	void adapterAdded(AdapterLayoutEvent event);

	void adapterRemoved(AdapterLayoutEvent event);

	/**
	 * getOldParent gives where the adapter was before the move.
	 */
	void adapterReparented(AdapterLayoutEvent event);
}
