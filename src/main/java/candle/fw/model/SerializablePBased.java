package candle.fw.model;

import java.io.Serializable;

/**
 * A PBased that is sent to the server as a whole serialized object.
 */
public interface SerializablePBased extends Serializable {
}
