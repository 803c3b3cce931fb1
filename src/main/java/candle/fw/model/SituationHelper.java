package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Situations as the server keeps them ("SITUATION" requests): "-1020" name, "-1022" display
 * (long) name, "-1032" affinity, "-17005" distribution, "-17007a" formula text. Definitions are
 * cached by name.
 */
public final class SituationHelper {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("SituationHelper", "candle.fw.model", "1.1");

	/** Situations are shown by their display names rather than their ids. */
	public static boolean isSituationLongNameEnabled = true;

	/**
	 * Holds only definitions read without constraints, keyed by situation name; entries stay until
	 * removed or flushed.
	 */
	private static final Hashtable cache = new Hashtable();

	private SituationHelper() {
	}

	public static PBasedModel GetSituationDefinition(String sitName) {
		return GetSituationDefinition(sitName, null);
	}

	/** The definition of the situation, read with the given request constraints; null when unknown. */
	public static PBasedModel GetSituationDefinition(String sitName, PBased constraints) {
		Function f = unit.entry(entryOf.Public, "GetSituationDefinition(String,PBased)");
		// A constrained read neither uses nor fills the cache, since its result depends on the
		// constraints.
		PBasedModel def = constraints == null ? (PBasedModel) cache.get(sitName) : null;
		if (def == null && sitName != null) {
			PBasedRequest request = null;
			try {
				// Operation 0 with an empty object type; the situation name goes as the object id.
				request = RequestFactory.makeRequest("SITUATION", 0, "", sitName, constraints);
				request.execute();
				// A result that is no PBasedModel counts as unknown and is not cached, so such
				// names are requested again on every call.
				if (request.getResult() instanceof PBasedModel) {
					def = (PBasedModel) request.getResult();
					if (constraints == null)
						cache.put(sitName, def);
				}
			} catch (Exception e) {
				// Every failure, including an unsupported request, ends as a null answer; it is
				// only traced.
				if (f.isTracing(classOf.Error))
					f.print("EXCEPTION: reading situation " + sitName + ": " + e);
			} finally {
				// Runs on success and failure; request is null only when makeRequest threw.
				if (request != null)
					request.cleanup();
			}
		}
		return (PBasedModel) f.exitFunction(def);
	}

	/**
	 * Cached definitions are dropped only here or by FlushSituationCache, never refreshed.
	 */
	public static void RemoveFromCache(String sitName) {
		cache.remove(sitName);
	}

	public static void FlushSituationCache() {
		cache.clear();
	}

	public static Array GetSituationNames(Object affinity, boolean withDistribution) {
		return GetSituationNames(affinity, withDistribution, null);
	}

	/**
	 * The situations of the affinity (all when null), each with name, display name, affinity and
	 * formula, with its distribution when asked for, or with the given properties.
	 */
	public static Array GetSituationNames(Object affinity, boolean withDistribution, Array properties) {
		Function f = unit.entry(entryOf.Public, "GetSituationNames(Object,boolean,Array)");
		Array result = null;
		PBasedRequest request = null;
		try {
			// An empty object id asks for every situation; the affinity constraint below narrows
			// it.
			request = RequestFactory.makeRequest("SITUATION", 0, "", "");
			// Given properties are used as they are, so withDistribution then has no effect.
			if (properties == null) {
				properties = new Array();
				properties.add("-1020");
				properties.add("-1022");
				properties.add("-1032");
				properties.add("-17007a");
				if (withDistribution)
					properties.add("-17005");
			}
			// "-2007" lists the properties the server returns for each situation.
			request.putConstraint("-2007", properties);
			if (affinity != null)
				request.putConstraint("-1032", affinity.toString());
			request.execute();
			// A result that is no Array throws here and ends as null below.
			result = (Array) request.getResult();
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: reading situations of " + affinity + ": " + e);
		} finally {
			if (request != null)
				request.cleanup();
		}
		return (Array) f.exitFunction(result);
	}

	/** The display name of the situation, or null when it has none or is unknown. */
	public static String getSituationDisplayName(String sitName) {
		PBasedModel def = GetSituationDefinition(sitName);
		String name = def == null ? null : (String) def.getProperty("-1022");
		// An empty display name counts as none.
		return name == null || name.length() == 0 ? null : name;
	}

	/** The name of the situation shown by the display name, or null. */
	public static String getSituationName(String displayName) {
		// Reads every situation from the server on each call; the first match wins, and a null
		// displayName finds nothing.
		Array all = GetSituationNames(null, false);
		for (Enumeration e = all == null ? null : all.elements(); e != null && e.hasMoreElements();) {
			PBased sit = (PBased) e.nextElement();
			if (displayName != null && displayName.equals(sit.getProperty("-1022")))
				return (String) sit.getProperty("-1020");
		}
		return null;
	}

	/** The display names of all situations, sorted; a situation without one by its name. */
	public static OrderedSet getSituationDisplayNames() {
		Array all = GetSituationNames(null, false);
		if (all == null)
			return null;
		OrderedSet names = new OrderedSet();
		for (Enumeration e = all.elements(); e.hasMoreElements();) {
			PBased sit = (PBased) e.nextElement();
			Object name = sit.getProperty("-1022");
			// A missing or empty display name falls back to the name, "-1020".
			names.add(name == null || name.toString().length() == 0 ? sit.getProperty("-1020") : name);
		}
		return names;
	}

	/** The attribute groups the situation's formula tests. */
	public static Array GetSituationGroupNames(String sitName, boolean sort) {
		PBasedModel def = GetSituationDefinition(sitName);
		if (def == null)
			return null;
		// A missing formula reads as empty; a formula that fails checkFormula answers null, as for
		// an unknown situation.
		SituationFormula formula = new SituationFormula(sitName, (String) def.getProperty("-17007a", ""));
		return formula.checkFormula() ? formula.getPredicateGroupNames(sort) : null;
	}

	/**
	 * True when the candidate is the situation or embeds it, directly or through situations it
	 * embeds, so embedding the candidate in the situation would close a circle.
	 */
	public static boolean IsSituationReferenceCircular(String sitName, String candidate, Array visited) {
		if (candidate == null)
			return false;
		// Tested before visited, so reaching the situation itself through any path counts as a
		// circle.
		if (candidate.equals(sitName))
			return true;
		if (visited == null)
			visited = new Array();
		// A candidate seen before was already searched, so it answers false; this also ends loops
		// among other situations. One visited array is shared by the whole recursion.
		if (visited.contains(candidate))
			return false;
		visited.add(candidate);
		PBasedModel def = GetSituationDefinition(candidate);
		// An unknown candidate embeds nothing.
		if (def == null)
			return false;
		SituationFormula formula = new SituationFormula(candidate, (String) def.getProperty("-17007a", ""));
		if (!formula.checkFormula())
			return false;
		for (Enumeration e = formula.getEmbeddedSitNames().elements(); e.hasMoreElements();)
			if (IsSituationReferenceCircular(sitName, (String) e.nextElement(), visited))
				return true;
		return false;
	}

	/** The situation's own affinity ("-1032", global when missing) with that of its distribution. */
	public static Affinity CalculateSituationAffinity(PBased situation) {
		Object aff = situation.getProperty("-1032");
		// No "-1032" reads as the global affinity.
		String base = aff != null ? aff.toString() : Affinity.globalAffinity().toString();
		Array distribution = (Array) situation.getProperty("-17005");
		// Text that parses to no affinity also becomes global.
		Affinity result = affinity(base);
		try {
			// AffinityException comes from the fallback in CalculateDistributionAffinity when no
			// listed system is known and base parses to nothing; result then keeps the affinity
			// computed from base.
			if (distribution != null && distribution.size() > 0)
				result.or(CalculateDistributionAffinity(base, distribution));
		} catch (AffinityException e) {
			// a base that is no affinity: the global one stands
		}
		return result;
	}

	/**
	 * The affinities of the distributed managed systems and lists (names, or models with a
	 * "-1020" name) together; the given affinity when none of them is known, which must then be
	 * one.
	 */
	public static Affinity CalculateDistributionAffinity(String affinity, Array distribution) throws AffinityException {
		Affinity result = null;
		for (Enumeration e = distribution.elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			// A model without "-1020" gives a null name, and a null item the text "null".
			String name = item instanceof PBased ? (String) ((PBased) item).getProperty("-1020") : String.valueOf(item);
			Affinity a = ManagedSystemListHelper.NodeAffinity(name);
			if (a != null) {
				if (result == null)
					result = new Affinity(a);
				else
					result.or(a);
			}
		}
		// Names with no known affinity are skipped; when all are, the given text is parsed and may
		// throw AffinityException.
		return result != null ? result : new Affinity(affinity);
	}

	/** The affinity the text names; the global one when it names none. */
	private static Affinity affinity(String text) {
		try {
			return new Affinity(text);
		} catch (Exception e) {
			return Affinity.globalAffinity();
		}
	}
}
