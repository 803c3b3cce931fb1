package candle.fw.functions;

/**
 * Marks the functors that can be used in situation formulas.
 */
public interface SituationFunctor {
}
