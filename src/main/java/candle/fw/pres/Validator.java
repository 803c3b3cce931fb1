package candle.fw.pres;

import candle.fw.model.InvalidObjException;

/**
 * Something whose content can be checked (an edit grid, a panel) before it is applied.
 */
public interface Validator {
	/** Throws when the content is not valid. */
	void validate() throws InvalidObjException;
}
