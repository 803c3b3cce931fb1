package candle.kjr.model;

/**
 * The target chosen for a link: a view reached through a navigator path.
 */
public interface LinkTargetPeer
{
}
