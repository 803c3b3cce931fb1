package candle.fw.pres.adapters;

/** Observes the request of a baseline a chart shows; let go of when the chart is cleared. */
public interface BaselineRequestObserver
{
	/**
	 * Releases what the observer holds once the chart no longer needs it.
	 */
	void cleanup();
}
