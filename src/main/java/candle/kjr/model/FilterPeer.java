package candle.kjr.model;

/**
 * A filter applied by a link to its target.
 */
public interface FilterPeer
{
}
