package candle.fw.pres.dialogs;

/** A panel handler that tells listeners when its situation data changed. */
public interface SituationDataChangeNotifier
{
	/**
	 * Registers a listener to be told about later changes to situation data.
	 */
	public void addSituationDataChangeListener(SituationDataChangeListener listener);

	/**
	 * Stops the given listener from receiving further change events.
	 */
	public void removeSituationDataChangeListener(SituationDataChangeListener listener);
}
