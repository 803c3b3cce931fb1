package candle.fw.pres.dialogs;

import java.util.EventListener;

/** Told when a situation panel's handler changed the data of its pool. */
public interface SituationDataChangeListener extends EventListener
{
	/**
	 * Called with an event whose source is the data pool that changed.
	 */
	public void situationDataChanged(SituationDataChangedEvent event);
}
