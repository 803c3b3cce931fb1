package candle.fw.pres;

/**
 * Marks an adapter whose contents the find dialog can search.
 */
public interface Findable {
}
