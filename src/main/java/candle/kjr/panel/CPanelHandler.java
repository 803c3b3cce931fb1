package candle.kjr.panel;

import java.util.Hashtable;

/**
 * The class named by a panel definition that handles the panel's events: CPanelDialog makes it,
 * hands it the context, and calls it before and after the panel is built.
 */
public interface CPanelHandler
{
	/**
	 * Receives the context table for this handler.
	 */
	public void setContext(Hashtable context);

	/**
	 * Called before the panel is built, with the dialog that builds it.
	 */
	public void beforePanelBuilt(CPanelDialog dialog);

	public void savePanelReference(CPanel panel);

	/**
	 * Called once the panel has been built.
	 */
	public void afterPanelBuilt();

	/** Fills the panel from data, usually a PanelDataPool. */
	public void setData(Object data);

	/** Reads the panel back into the data last given to setData. */
	public void getData();

	public void afterDataLoaded();

	public void cleanup();
}
