package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.ActionAdapter;

/**
 * The situation editor. Smallest form, for the workspace menus; the editor itself, which counts
 * its open instances and takes the windows' editor tool actions, is written with the situation
 * feature.
 */
public class SituationPropertiesDialog {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** A window's situation editor tool action; with no editor written yet none is open to use it. */
	public static void addToolAdapter(ActionAdapter action) {
	}

	/** The editors open: none until the editor is written. */
	public static int instanceCount() {
		return 0;
	}
}
