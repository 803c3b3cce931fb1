package candle.fw.util;

import candle.fw.model.MutablePBased;

/**
 * An object whose persisted state is saved as, and restored from, a set of properties.
 */
public interface StateAsPBasedHandler {
	MutablePBased exportPersistedStateAsPBased();
	/**
	 * Any exception may propagate, so callers must catch or declare Exception.
	 */
	void restoreStateFromPBased(MutablePBased state) throws Exception;
}
