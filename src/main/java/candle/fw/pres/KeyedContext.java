package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

/**
 * A context whose model is a table of keyed rows (the row property "-13022"): a table of keyed
 * rows the request answers is merged into the model so far, a row replacing the row of the same
 * key and new keys added, so rows flowing in (events) update their rows in place. A table with an
 * unkeyed row replaces the model, as in any context.
 */
public class KeyedContext extends Context {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("KeyedContext", "candle.fw.pres", "1.0");

	public KeyedContext() {
	}

	public KeyedContext(ContextGroup group, Adapter adapter) {
		super(group, adapter);
	}

	public void setModel(PBasedModel model) {
		Function f = unit.entry(entryOf.Public, "setModel(PBasedModel)");
		PBasedModel old = getModel();
		// Merging needs an earlier table other than the incoming one, and every incoming row
		// keyed; otherwise the incoming model simply replaces the old.
		if (old instanceof PBasedTable && model instanceof PBasedTable && old != model && keyed((PBasedTable) model)) {
			PBasedTable rows = (PBasedTable) old, in = (PBasedTable) model;
			// Example: old rows with keys A, B and incoming rows with keys B, C give A, the new B
			// in the old B's place, then C.
			for (int i = 0; i < in.getRowCount(); i++) {
				Sequence row = in.getRow(i);
				int at = indexOfKey(rows, key(row));
				if (at < 0)
					rows.addRow(row);
				else
					rows.put(at, row);
			}
			// The merged old table is passed on, so the same object stays the model.
			model = rows;
		}
		super.setModel(model);
		f.exit();
	}

	private static Object key(Sequence row) {
		return row instanceof PBased ? ((PBased) row).getProperty("-13022") : null;
	}

	private static boolean keyed(PBasedTable rows) {
		for (int i = 0; i < rows.getRowCount(); i++)
			if (key(rows.getRow(i)) == null)
				return false;
		return true;
	}

	private static int indexOfKey(PBasedTable rows, Object key) {
		for (int i = 0; key != null && i < rows.getRowCount(); i++)
			if (key.equals(key(rows.getRow(i))))
				return i;
		return -1;
	}
}
