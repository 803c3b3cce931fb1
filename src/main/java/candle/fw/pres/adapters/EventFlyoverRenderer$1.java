/*
 * Declares an empty package-private class that defines no behavior at all.
 */
package candle.fw.pres.adapters;

class EventFlyoverRenderer$1 {}
