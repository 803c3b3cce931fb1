package candle.kjr.util;

/**
 * A test of an affinity, for picking the objects whose affinity passes it.
 */
public interface AffinityFilter {
	/**
	 * Returns true when the affinity passes, so its object is picked.
	 */
	boolean filterAffinity(Affinity affinity);
}
