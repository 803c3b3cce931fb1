package candle.fw.pres;

/**
 * A layout of adapters whose changes can be listened to.
 */
public interface AdapterLayoutNotifier {
	/**
	 * Each listener added is told of every change of the layout.
	 */
	void addAdapterLayoutListener(AdapterLayoutListener listener);

	void removeAdapterLayoutListener(AdapterLayoutListener listener);
}
