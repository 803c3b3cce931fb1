package candle.fw.util;

import com.objectspace.jgl.Container;

/**
 * A container of named values (a table of rows), as the filters read and fill it.
 */
public interface NamedValueContainer extends Container {
}
