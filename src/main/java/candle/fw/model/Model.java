package candle.fw.model;

import java.io.Serializable;

/**
 * Marks a model object: serializable and cloneable.
 */
public interface Model extends Serializable, Cloneable {
}
