package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.AbstractFunctor;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.kjr.util.Threshold;

/**
 * The predicate (formula) table of a situation or a query: a column an attribute, a row an
 * expression list. Smallest form, for the query table; the situation editor's members come with
 * the situation and formula features.
 */
public class PredicateTableAdapter extends BasicEditTableAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private Threshold sitState;

	/** Inserts a column for the attribute before index, a new one marked as such (NEW_COLUMN), and shows it. */
	public void addAttributeColumn(Attribute attribute, int index, boolean isNew) {
		PBasedTable table = (PBasedTable) getModel();
		if (isNew)
			attribute.putProperty(NEW_COLUMN, Boolean.TRUE);
		table.insertColumn(index, attribute);
		updateComponentFromModel(table);
	}

	/** The state (severity) the situation takes when its formula is true. */
	public Threshold getSitState() {
		return sitState;
	}

	public void setSitState(Threshold state) {
		sitState = state;
	}

	/** Whether attribute names go to the server in its form; not for situations. */
	public boolean isConvertToServerNames() {
		return false;
	}

	/** Whether values are shown as their enumeration texts. */
	public boolean isConvertToEnumeration() {
		return true;
	}

	/** Puts the function on the column; a situation's columns carry no functions, so nothing here. */
	public void updateColumnWithFunction(AbstractFunctor function, String colID) {
	}
}
