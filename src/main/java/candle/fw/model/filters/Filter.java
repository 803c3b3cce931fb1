package candle.fw.model.filters;

import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;

import com.objectspace.jgl.ForwardIterator;

/**
 * A step of the filtering of a model: it reads the rows of the source and puts the ones it keeps
 * (sorted, marked...) into the result, whose start it gives.
 */
public interface Filter {
	/**
	 * Returns an iterator at the start of result once this step has filled it.
	 */
	ForwardIterator execute(NamedValueContainer source, NamedValueContainer result) throws FailedOperationException;
}
