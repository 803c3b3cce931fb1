package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;

/** The linear gauge's tick tab: also the orientation of the labels ("-4417"). */
public class LinearGaugeTickPanel extends GaugeTickPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public void init(MutablePBased def, MutablePBased state, PBasedModel model)
	{
		super.init(def, state, model);
		// Called after super.init so the label orientation choice follows the base tick controls.
		page.choice("KFWz001411", "-4417", "KFWz001414", "KFWz001415");
	}
}
