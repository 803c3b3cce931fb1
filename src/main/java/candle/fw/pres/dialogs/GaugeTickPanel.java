/*
 * Builds the gauge's tick tab by adding four controls bound to the state object to a fresh
 * GaugeScalePanel.Page. LinearGaugeTickPanel calls this init and then adds one more control to the
 * same page.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;

/** The gauge's tick tab: type ("-4414"), colour ("-4415"), labels shown ("-4416") and their colour ("-4418"). */
public class GaugeTickPanel extends CircularGaugeCenterPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public void init(MutablePBased def, MutablePBased state, PBasedModel model)
	{
		// A new page is made on each init, so controls added by an earlier call are not carried
		// over.
		page = new GaugeScalePanel.Page(state);
		page.choice("KFWz001407", "-4414", "KFWz001400", "KFWz001401", "KFWz001402", "KFWz001403", "KFWz001404", "KFWz001405");
		page.color("KFWz001408", "-4415");
		page.check("KFWz001410", "-4416");
		page.color("KFWz001412", "-4418");
	}
}
