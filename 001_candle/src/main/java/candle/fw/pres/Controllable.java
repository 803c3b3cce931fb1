package candle.fw.pres;

/**
 * Marks an object driven by the presentation framework (an adapter).
 */
public interface Controllable {
}
