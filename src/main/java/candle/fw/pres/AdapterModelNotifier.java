package candle.fw.pres;

/**
 * An adapter whose model changes can be listened to.
 */
public interface AdapterModelNotifier {
	/**
	 * Each listener added is told when the adapter's model changes.
	 */
	void addAdapterModelListener(AdapterModelListener listener);

	void removeAdapterModelListener(AdapterModelListener listener);
}
