package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

/**
 * True for an object (any version of it) whose identifying properties equal those of the target:
 * each property of the target must be present in the object with an equal value.
 */
public class VersionedObjectMatchPredicate extends PBasedMatchPredicate {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("VersionedObjectMatchPredicate", "candle.fw.model", "1.0");

	/**
	 * Matching is done entirely by the superclass with the given target; this class adds no rule
	 * of its own.
	 */
	public VersionedObjectMatchPredicate(PBased target) {
		super(target);
	}
}
