package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Typed;

import java.awt.Container;
import java.util.Hashtable;

/**
 * The take action and launch actions of a managed system: the first argument names the dialog
 * opened on it, TAKEACTION (send a command to systems), EDITACTION (create or edit an action) or
 * LAUNCH (create, edit and run the launch definitions of the system, of its type or of all, with
 * the launch permissions).
 */
public class TakeActionActionHandler {
	/**
	 * Shares the framework-wide constant rather than defining its own.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TakeActionActionHandler", "candle.fw.pres.dialogs", "1.0");

	/**
	 * Enabled only for a PBased target that has property "-1032". TAKEACTION and EDITACTION need
	 * no permission, while LAUNCH needs the launchpad LAUNCH or MODIFY permission. args must hold
	 * at least one element.
	 */
	public boolean isEnabled(Hashtable context, Object target, Object[] args) {
		User user = UserManager.getCurrentUser();
		return target instanceof PBased && ((PBased) target).getProperty("-1032") != null && (!"LAUNCH".equals(args[0])
			|| user.isPermitted("KFW/LAUNCHPAD/*/LAUNCH") || user.isPermitted("KFW/LAUNCHPAD/*/MODIFY"));
	}

	public void execute(Hashtable context, Object target, Object[] args) {
		Function f = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[])");
		// The dialog gets a copy of the context, so the LAUNCH_* keys added below never reach the
		// caller's table.
		Hashtable parms = new Hashtable(context);
		Container parent = (Container) context.get("-18007");
		DialogAdapter dialog;
		// Any first argument other than LAUNCH or EDITACTION, including null, opens the Take
		// Action dialog.
		if ("LAUNCH".equals(args[0])) {
			parms.put("LAUNCH_TYPEID", new Integer(LaunchApplicationDialog.TYPE_NODE));
			// The target must also be Typed here. isEnabled checks only PBased, so any other
			// target fails with ClassCastException.
			parms.put("LAUNCH_TYPEVALUE", ((Typed) target).getType());
			parms.put("LAUNCH_AFFINITIES", ((PBased) target).getProperty("-1032"));
			parms.put("LAUNCH_NODEID", ((PBased) target).getProperty("-1020"));
			parms.put("SUBSTITUTABLE_CONTEXT_ID", ((PBased) target).getProperty("-1020"));
			dialog = new LaunchApplicationDialog(parent, KfwBundle.getBundle().getString("KFWcl008"), parms);
		} else if ("EDITACTION".equals(args[0]))
			dialog = new EditActionDialog(parent, KfwBundle.getBundle().getString("KFWa0007"), parms);
		else
			dialog = new TakeActionDialog(parent, KfwBundle.getBundle().getString("KFWa0006"), parms);
		dialog.run();
		f.exit();
	}
}
