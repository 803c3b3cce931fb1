/*
 * Binds the centre tab's two controls to the state through a GaugeScalePanel.Page, which init must
 * create before the other methods run.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;

import javax.swing.JPanel;

/** The circular gauge's centre tab: shown ("-4403") and its colour ("-4405"). */
public class CircularGaugeCenterPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected GaugeScalePanel.Page page;

	public void init(MutablePBased def, MutablePBased state)
	{
		page = new GaugeScalePanel.Page(state);
		// Shown checked unless the state holds Boolean.FALSE, so an unset key reads as on.
		page.check("KFWz001101", "-4403");
		page.color("KFWz001102", "-4405");
	}

	public JPanel getDataPanel()
	{
		return page;
	}

	public void updateComponentFromState()
	{
		page.load();
	}
}
