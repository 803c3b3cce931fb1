/*
 * Declares a package-private class in the adapters package with no declared members.
 */
package candle.fw.pres.adapters;

class PredicateCellRendererClosure {
}
