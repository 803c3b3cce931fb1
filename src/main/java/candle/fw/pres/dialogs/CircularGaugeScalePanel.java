package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;

/** The circular gauge's plot page: the scale's type ("-4400": full, half or quarter circle). */
public class CircularGaugeScalePanel extends GaugeScalePanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public void init(MutablePBased def, MutablePBased state)
	{
		// Whatever def and state the caller gives are handed to the base init unchanged, with
		// these fixed resource keys.
		init(def, state, "KFWz001311", "-4400", "KFWz001300", "KFWz001301", "KFWz001302", "KFWz001303", "KFWz001304", "KFWz001305",
			"KFWz001306", "KFWz001307", "KFWz001308");
	}
}
