package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;

/**
 * The graphic view of the navigator: its items drawn on a map, each with its link anchor. It has
 * only what the link actions use.
 */
public abstract class NavigatorGraphAdapter extends PresentationAdapter {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** Draws the items again from the model the view holds (their anchors changed). */
	public void updateComponentFromInternalModel(PBasedModel model) {
		// Both entry points draw through updateComponentFromModel with the given model, so a
		// redraw after anchor changes follows the normal update path.
		updateComponentFromModel(model);
	}
}
