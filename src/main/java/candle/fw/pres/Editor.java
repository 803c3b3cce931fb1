package candle.fw.pres;

/**
 * Marks an adapter that edits the model of another adapter (its client adapter).
 */
public interface Editor {
}
