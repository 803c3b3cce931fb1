package candle.fw.pres.dialogs;

import com.objectspace.jgl.Array;

/** Told by a DistributionPanelHandler when its assigned list changes. */
public interface DistributionPanelListener
{
	/** The assigned entries (DistributionPanelHandler.ListObject) after the change. */
	public void assignedListModified(Array assigned);
}
