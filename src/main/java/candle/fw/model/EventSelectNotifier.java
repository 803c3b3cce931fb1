package candle.fw.model;

/**
 * Tells its listeners when an event is selected.
 */
public interface EventSelectNotifier {
	/**
	 * Nothing here says whether the same listener may be added twice.
	 */
	void addEventSelectListener(EventSelectListener listener);

	void removeEventSelectListener(EventSelectListener listener);
}
