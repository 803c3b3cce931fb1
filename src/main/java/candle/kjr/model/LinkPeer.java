package candle.kjr.model;

/**
 * A link between workspaces, as the link editing panels see it.
 */
public interface LinkPeer
{
}
