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
		grid = (ThresholdTableAdapter) ThresholdTableAdapter.make();
		return grid;
	}

	protected BasicEditTableAdapter getEditGrid() {
		return grid;
	}

	/** Fills the grid from the edit state's thresholds and shows the edit model's rows below it. */
	public void updateFromEditState() {
		grid.setEditAdapter(this);
		getDataTable().updateComponentFromModel(getEditModel());
	}
}
