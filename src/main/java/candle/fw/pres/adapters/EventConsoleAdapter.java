package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.util.FailedOperationException;

import com.objectspace.jgl.Sequence;

/**
 * The event console view: a table of events. It has only what the link actions that tell it
 * apart and the actions on its rows use.
 */
public abstract class EventConsoleAdapter extends TableAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private String navName;

	/** Shows only the events naming the navigator item dropped on the console (its id, type and name). */
	public void setNavFilter(String id, String type, String name) {
		// Only the name is kept. The id and type are not used by the filter.
		navName = name;
		updateComponentFromModel();
	}

	public PBasedModel filterModel(PBasedModel model) throws FailedOperationException {
		model = super.filterModel(model);
		// With no navigator filter, or with a model that is not a PBasedTable, the superclass
		// result passes through unchanged.
		if (navName == null || !(model instanceof PBasedTable))
			return model;
		// The copy keeps the "-1020" and "-1021" properties and the columns, so only the rows
		// differ.
		PBasedTable in = (PBasedTable) model, out = new PBasedTable(in.getProperty("-1020"), (String) in.getProperty("-1021"), in.getColumns());
		for (int r = 0; r < in.getRowCount(); r++)
			if (((Sequence) in.getRow(r)).indexOf(navName) >= 0)
				out.addRow(in.getRow(r));
		return out;
	}

	/** True for a row of the event console: an event row naming its situation ("-1020"). */
	public static boolean isEventConsoleRow(Object row) {
		return row instanceof EventFlyoverRow && ((EventFlyoverRow) row).getProperty("-1020") != null;
	}
}
