/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package candle.fw.pres.adapters;

class ToolBarAdapterClosure {
}
