package candle.fw.pres.dialogs;

/**
 * A tab of the user administration dialog: told when the user brings it to the front and when the
 * user leaves it for another tab.
 */
public interface UserPanelHandler
{
	public void panelActivated();

	public void panelDeactivated();
}
