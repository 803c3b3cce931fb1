package candle.fw.pres;

/**
 * An adapter whose input can be listened to.
 */
public interface AdapterInputNotifier {
	/**
	 * Each listener added is told of every input on the adapter.
	 */
	void addAdapterInputListener(AdapterInputListener listener);

	void removeAdapterInputListener(AdapterInputListener listener);
}
