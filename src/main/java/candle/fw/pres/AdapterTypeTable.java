package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.Hashtable;

/** The adapter types known to the client, found by the class of their adapters ("-4000"). */
public final class AdapterTypeTable {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterTypeTable", "candle.fw.pres", "1.1");

	/**
	 * Static and shared by the whole client. Hashtable's methods are synchronized.
	 */
	private static final Hashtable types = new Hashtable();

	private AdapterTypeTable() {
	}

	public static void addAdapterType(AdapterType type) {
		Function f = unit.entry(entryOf.Public, "addAdapterType(AdapterType)");
		// The key is the adapter class "-4000", or else the "-1020" id. A later type with the same
		// key replaces the earlier one.
		Object key = type.getProperty("-4000");
		if (key == null)
			key = type.getProperty("-1020");
		if (f.isTracing(classOf.Detail))
			f.print("Adapter type " + type.getAdapterType() + " for " + key);
		types.put(key, type);
		f.exit();
	}

	/** The type of the adapters of the given class; null when none is known. */
	public static AdapterType getAdapterType(String adapterClass) {
		// Guarded because Hashtable.get does not take a null key.
		return adapterClass == null ? null : (AdapterType) types.get(adapterClass);
	}

	public static Enumeration elements() {
		// This enumerates the live table, not a copy.
		return types.elements();
	}
}
