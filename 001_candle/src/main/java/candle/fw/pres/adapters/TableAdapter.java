package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;

/**
 * The table view. Smallest form, for the find dialog's test of the adapter it searches; the
 * table view itself is written with its own feature.
 */
public abstract class TableAdapter extends PresentationAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
