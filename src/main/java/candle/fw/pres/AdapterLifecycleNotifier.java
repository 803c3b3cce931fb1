package candle.fw.pres;

/**
 * Tells its listeners when adapters come and go.
 */
public interface AdapterLifecycleNotifier {
	/**
	 * Each listener added is told of adapters created and destroyed.
	 */
	void addAdapterLifecycleListener(AdapterLifecycleListener listener);

	void removeAdapterLifecycleListener(AdapterLifecycleListener listener);
}
