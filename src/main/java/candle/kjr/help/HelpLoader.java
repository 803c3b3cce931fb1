package candle.kjr.help;

/**
 * Shows help topics and documents (by URL) in some browser.
 */
public interface HelpLoader {
	/** Shows the topic, reusing the loader's window. */
	void loadTopic(String cNodeId, String bookManager);

	/** Shows the topic in a window of its own. */
	void loadTopic(String cNodeId, String bookManager, String windowId);
}
