package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.ThresholdTableAdapter;

/**
 * The Thresholds sheet of a view's properties: the threshold grid (one row a severity and its
 * conditions) over the view's data.
 */
public class ThresholdPanel extends BaseFilterPanel {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private ThresholdTableAdapter grid;

	public ThresholdPanel() {
		super("THRESHOLDS");
	}

	protected BasicEditTableAdapter createEditGrid() {
		// The grid is kept in a field so that activate and updateFromEditState can reach it. The
		// cast requires make to return a ThresholdTableAdapter.
		grid = (ThresholdTableAdapter) ThresholdTableAdapter.make();
		return grid;
	}

	/**
	 * The attributes that expressions may name are shared by all the grids (each new grid empties
	 * them): this grid's are put back each time its sheet comes up again.
	 */
	public void activate() {
		// Only a sheet that is already active reloads its grid. The reload runs before the
		// superclass activation.
		if (isActive())
			grid.updateComponentFromModel(grid.getModel());
		super.activate();
	}

	protected BasicEditTableAdapter getEditGrid() {
		return grid;
	}

	/** Fills the grid from the edit state's thresholds and shows the edit model's rows below it. */
	public void updateFromEditState() {
		// The grid is pointed at this panel before the data table is filled.
		grid.setEditAdapter(this);
		getDataTable().updateComponentFromModel(getEditModel());
	}
}
