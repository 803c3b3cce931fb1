package candle.fw.util;

/**
 * Gives access to the functors that thresholds and expressions use.
 */
public interface FunctorAccessor {
}
