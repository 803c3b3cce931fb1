/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package candle.fw.pres.adapters;

class SplitterAdapterClosure
{
}
