package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Told when a row (its header) or a column (its heading) of a table adapter is chosen.
 */
public interface TableSelectionListener extends EventListener {
	/**
	 * Called with the chosen index and whether it is a row or a column.
	 */
	void rowOrColumnSelected(TableSelectionEvent event);
}
