package candle.fw.pres;

/** An adapter whose tree reports its branches opening and closing. */
public interface CollapseExpandEventNotifier
{
	/**
	 * A listener added here gets this adapter's tree branch events until it is removed.
	 */
	public void addCollapseExpandEventListener(CollapseExpandEventListener listener);

	public void removeCollapseExpandEventListener(CollapseExpandEventListener listener);
}
