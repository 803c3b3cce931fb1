package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.FilterTableAdapter;

/**
 * The Filters sheet of a view's properties: the filter grid (one row an expression list, row 0
 * the columns shown) over the view's data.
 */
public class FilterPanel extends BaseFilterPanel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private FilterTableAdapter grid;

	public FilterPanel() {
		super("FILTERS");
	}

	protected BasicEditTableAdapter createEditGrid() {
		grid = (FilterTableAdapter) FilterTableAdapter.make();
		return grid;
	}

	protected BasicEditTableAdapter getEditGrid() {
		return grid;
	}

	/** Fills the grid from the edit state's filters and shows the edit model's rows below it. */
	public void updateFromEditState() {
		grid.setEditAdapter(this);
		getDataTable().updateComponentFromModel(getEditModel());
	}
}
