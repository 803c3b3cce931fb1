package candle.fw.model;

/**
 * Common root of the listener notifier interfaces.
 */
public interface BaseNotifier {
}
