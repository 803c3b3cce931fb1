package candle.fw.pres.dialogs;

/**
 * Helper class without members.
 */
class NewTimeRangeDialogPanelHandlerClosure
{
}
