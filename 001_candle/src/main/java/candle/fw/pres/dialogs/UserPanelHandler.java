package candle.fw.pres.dialogs;

/** Marks the handler of a panel of the user administration dialog. */
public interface UserPanelHandler
{
}
