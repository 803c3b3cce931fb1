package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.Workspace;

import com.objectspace.jgl.Sequence;

import java.awt.Container;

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

	/** The editor of the situation base (the editor written with the situation feature; this form shows nothing). */
	public static SituationPropertiesDialog make(Container parent, PBasedModel base, Workspace workspace, boolean modal) {
		return new SituationPropertiesDialog();
	}

	public void init() {
	}

	public void setStandAlone(boolean standAlone) {
	}

	public void run() {
	}

	/** The editors open: none until the editor is written. */
	public static int instanceCount() {
		return 0;
	}

	/**
	 * The sound records ("-10600") the server keeps for the situation of the affinity -- its own and
	 * the global ones -- or null when they can't be had.
	 */
	public static Sequence requestSituationSound(String situation, String affinity) {
		try {
			PBasedRequest r = RequestFactory.makeRequest("SITUATION", 0, "", "");
			r.putConstraint("-2031", Integer.valueOf(2));
			if (situation != null)
				r.putConstraint("-1022", situation);
			if (affinity != null)
				r.putConstraint("-1032", affinity);
			r.execute();
			Object result = r.getResult();
			return result instanceof PBased ? (Sequence) ((PBased) result).getProperty("-10600") : null;
		} catch (Exception e) {
			return null;
		}
	}
}
