package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

/**
 * The managed systems and lists assigned to a navigator item (the distribution tab of the item's
 * properties); busy feedback goes to the properties dialog.
 */
public class NavigatorItemDistributionPanelHandler extends DistributionPanelHandler
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("NavigatorItemDistributionPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private NavigatorItemPropertiesDialog dialog;

	public void setDialog(NavigatorItemPropertiesDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Busy feedback goes to the dialog once setDialog has been given one. With no dialog, the base
	 * handler's own behavior is used.
	 */
	protected void setBusy(boolean busy)
	{
		if (dialog != null)
			dialog.setBusy(busy);
		else
			super.setBusy(busy);
	}
}
