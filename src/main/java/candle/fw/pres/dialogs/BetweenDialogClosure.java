/*
 * Declares an empty package-private class with no fields or methods.
 */
package candle.fw.pres.dialogs;

class BetweenDialogClosure{}
