/*
 * Declares a memberless class that only code in this package can reference.
 */
package candle.fw.pres.dialogs;

class PullsizePanelHandlerClosure {}
