package candle.fw.pres.dialogs;

import com.objectspace.jgl.Array;

/** Told when the assigned list of a distribution panel changed: its entries now. */
public interface DistributionPanelListener
{
	public void assignedListModified(Array assigned);
}
