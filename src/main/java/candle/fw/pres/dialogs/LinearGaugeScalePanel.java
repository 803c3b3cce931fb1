package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;

/** The linear gauge's plot page: the scale's orientation ("-4402": horizontal or vertical). */
public class LinearGaugeScalePanel extends GaugeScalePanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public void init(MutablePBased def, MutablePBased state)
	{
		// Binds property "-4402" to a choice between the last two resource keys.
		init(def, state, "KFWz001312", "-4402", "KFWz001309", "KFWz001310");
	}
}
