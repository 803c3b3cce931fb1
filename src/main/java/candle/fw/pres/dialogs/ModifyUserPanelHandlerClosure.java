/*
 * Declares an empty package-private class with no members or behavior.
 */
package candle.fw.pres.dialogs;

class ModifyUserPanelHandlerClosure {}
