package candle.fw.pres;

/**
 * Marks an object that holds the queries (model requests) of a workspace.
 */
public interface QueryListProvider {
}
