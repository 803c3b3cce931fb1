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
		// Kept so that getEditGrid and activate reach the grid the base class built.
		grid = (FilterTableAdapter) FilterTableAdapter.make();
		return grid;
	}

	/**
	 * The attributes that expressions may name are shared by all the grids (each new grid empties
	 * them): this grid's are put back each time its sheet comes up again.
	 */
	public void activate() {
		if (isActive())
			grid.updateComponentFromModel(grid.getModel());
		super.activate();
	}

	protected BasicEditTableAdapter getEditGrid() {
		return grid;
	}

	/** Fills the grid from the edit state's filters and shows the edit model's rows below it. */
	public void updateFromEditState() {
		// The grid gets this panel as its edit adapter before the data table is refreshed from the
		// edit model.
		grid.setEditAdapter(this);
		getDataTable().updateComponentFromModel(getEditModel());
	}
}
