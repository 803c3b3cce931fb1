package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.model.filters.Filter;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * Runs the filters of a filter set over a model, in a fixed order: selection by expression
 * ("-4051"), thresholds ("-4055"), sort ("-4058"), first or last rows ("-4059F": sorted, then
 * picked) and column visibility ("-4057", "-4057A"). Each filter named by a property of the set is
 * made (ObjectFactory) from the whole set and reads its own part; its result is the next one's
 * source. Only a model whose rows the filters can read (a NamedValueContainer) is filtered; any
 * other passes unchanged.
 */
public class FilterSequencer {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("FilterSequencer", "candle.fw.model", "1.0");

	private static final String PKG = "candle.fw.model.filters.";

	/** Filter set property and filter class, in the order the filters run. */
	private static final String[][] SEQUENCE = { { "-4051", "ExpressionSelector" }, { "-4055", "ThresholdFilter" },
			{ "-4058", "SortFilter" }, { "-4059F", "FirstLastSorter" }, { "-4059F", "FirstLastSelector" },
			{ "-4057", "VisibilitySelector" }, { "-4057A", "VisibilitySelector" } };

	public static PBasedModel filter(PBasedModel model, PBased filters) {
		Function f = unit.entry(entryOf.Public, "filter(PBasedModel,PBased)");
		PBasedModel result = model;
		// Holds the class of the last filter applied, so VisibilitySelector runs once when both
		// -4057 and -4057A are set. If the first attempt fails, the second property tries it
		// again.
		String done = null;
		// Stops early once the current result is not a NamedValueContainer, and the result so far
		// is returned.
		for (int i = 0; i < SEQUENCE.length && result instanceof NamedValueContainer; i++) {
			String type = SEQUENCE[i][1];
			if (filters.getProperty(SEQUENCE[i][0]) == null || type.equals(done))
				continue;
			try {
				// A filter set that is not a MutablePBased makes every make fail, so each filter
				// is skipped.
				Filter filter = (Filter) ObjectFactory.make(PKG + type, (MutablePBased) filters);
				// The output is a shallow clone of the current result with its rows cleared, and
				// the filter fills it.
				PBasedModel out = (PBasedModel) result.cloneShallow();
				((PBasedContainer) out).clear();
				filter.execute((NamedValueContainer) result, (NamedValueContainer) out);
				result = out;
				done = type;
			} catch (Exception e) {
				// a filter that can't be made or run is left out; the rows go on unfiltered by it
				if (f.isTracing(classOf.Error))
					f.print("EXCEPTION: filter " + type + " not applied: " + e);
			}
		}
		return (PBasedModel) f.exitFunction(result);
	}
}
