package candle.fw.model;

/**
 * An object that ObjectFactory builds by its no-argument constructor and then initializes from
 * its definition.
 */
public interface FactoryBased {
	/**
	 * Throws InvalidObjException when the definition cannot set this object up.
	 */
	Object initialize(MutablePBased definition) throws InvalidObjException;
}
