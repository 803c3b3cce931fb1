/*
 * Declares an empty class visible only within this package, with no members.
 */
package candle.fw.pres.dialogs;

class LaunchApplicationPanelHandlerClosure {}
