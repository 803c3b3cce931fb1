/*
 * Swaps the inherited centre page for the needle's controls, which the inherited getDataPanel and
 * load then use.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;

/** The gauge's needle tab: style ("-4406"), length ("-4407"), width ("-4408") and colour ("-4409"). */
public class GaugeNeedlePanel extends CircularGaugeCenterPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public void init(MutablePBased def, MutablePBased state)
	{
		page = new GaugeScalePanel.Page(state);
		page.choice("KFWz001207", "-4406", "KFWz001200", "KFWz001201", "KFWz001202", "KFWz001203", "KFWz001204", "KFWz001205", "KFWz001206");
		// Length is stored as a Double, width only as an Integer; unparsable text leaves the key
		// as it was.
		page.number("KFWz001208", "-4407", false);
		page.number("KFWz001209", "-4408", true);
		page.color("KFWz001210", "-4409");
	}
}
