package candle.fw.model;

/**
 * Decides whether an attribute may be chosen (for example in the attribute selection dialog).
 */
public interface AttributeValidator {
	/**
	 * True lets the given attribute be chosen; what counts as valid is left entirely to each
	 * implementation.
	 */
	boolean isValidAttribute(Attribute attribute);
}
