/*
 * Empty package-private class with no fields or methods.
 */
package candle.fw.pres.dialogs;

class CorrelationOptionsPanelHandlerClosure {
}
