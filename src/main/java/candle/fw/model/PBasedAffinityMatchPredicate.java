package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.AffinityFilter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

/**
 * True for a PBased object whose affinity ("-1032", a string or an Array of strings) passes the
 * filter. An object without an affinity, or with one that can't be read, is given null.
 */
public class PBasedAffinityMatchPredicate implements UnaryPredicate {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("PBasedAffinityMatchPredicate", "candle.fw.model", "1.0");

	private final AffinityFilter filter;

	public PBasedAffinityMatchPredicate(AffinityFilter filter) {
		this.filter = filter;
	}

	public boolean execute(Object o) {
		// Objects that are not PBased never match.
		if (!(o instanceof PBased))
			return false;
		Object value = ((PBased) o).getProperty("-1032");
		Affinity affinity = null;
		// An unreadable affinity is dropped without a trace. The filter then decides on null, as
		// it does for a missing value or a value of another type.
		try {
			if (value instanceof String)
				affinity = new Affinity((String) value);
			else if (value instanceof Array)
				affinity = new Affinity((Array) value);
		} catch (AffinityException e) {
		}
		return filter.filterAffinity(affinity);
	}
}
