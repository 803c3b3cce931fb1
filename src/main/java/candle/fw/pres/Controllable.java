package candle.fw.pres;

/**
 * Marks an object driven by the presentation framework (an adapter): run() starts it (a window
 * shows).
 */
public interface Controllable extends Runnable {
}
