package candle.fw.pres.adapters;

import java.util.EventListener;

/** Told when an attribute column of a table is selected. */
public interface AttributeSelectionListener extends EventListener
{
	/**
	 * Receives the selection. The event's source is the table's adapter.
	 */
	public void attributeSelected(AttributeSelectionEvent event);
}
