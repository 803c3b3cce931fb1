/*
 * Offers the same single-target, permission-checked edit action on a monitored baseline, but opens
 * the situation properties dialog instead of the expression editor. execute builds a new situation
 * model from the baseline's name and display name instead of loading the stored definition. It
 * sets two flags and the node affinity, then runs the dialog in stand-alone mode against the
 * workspace found in the context.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBasedModel;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCChartAdapter.MonitoredBaseline;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;

public class EditSituationActionHandler extends ActionHandlerAdapter {
	private static Unit unit = null;
	static {unit = new Unit("EditSituationActionHandler","candle.fw.pres.dialogs","1.2");}

	public final static String copyright = FW_Globals.IBMCopyright;

	/**
	 * Test if the managed object can be edited
	 */
	public boolean isEnabled(Hashtable context, Object[] targets, Object[] params, int key) {
		Function _f = unit.entry(entryOf.Public,"isEnabled(Hashtable,Object[],Object[],int)");
		// Zero or several selected targets disable the action without checking the permission.
		boolean isOK = (targets.length == 1)? isEnabled(context,targets[0],params) : false;
		return _f.exitFunction(isOK);
	}
	public boolean isEnabled(Hashtable context, Object target, Object[] params) {
		Function _f = unit.entry(entryOf.Public,"isEnabled(Hashtable,Object,Object[])");
		boolean enabled = ((target instanceof MonitoredBaseline) 
								&& UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY"));
		return _f.exitFunction(enabled);
	}
	public void execute(Hashtable context, Object target, Object[] params) {
		Function _f = unit.entry(entryOf.Public,"execute(Hashtable,Object,Object[])");
		// Without a Workspace stored under "WORKSPACE" in the context, or with a target that is
		// not a baseline, nothing opens.
		if (context != null && context.get("WORKSPACE") instanceof Workspace) {
			if (target instanceof MonitoredBaseline) {
				MonitoredBaseline baseline = (MonitoredBaseline)target;

				PBasedModel pbmodel = new PBasedModel(baseline.getName(),"SITUATION",baseline.getDisplayName());
				pbmodel.putProperty("-1036",Boolean.TRUE);
				// As in the override editor, a baseline with no node leaves the affinity property unset.
				Object affinity = (baseline.getNode() != null) ? ManagedSystemListHelper.NodeAffinity(baseline.getNode()) : null;
				if (affinity != null) {
					pbmodel.putProperty("-1032",affinity.toString());
				}
				pbmodel.putProperty("NAV_CTX_UNKNOWN",Boolean.TRUE);

				// The workspace from the context is handed to the dialog, and init runs before the
				// stand-alone flag is set and the dialog is run.
				SituationPropertiesDialog dialog = SituationPropertiesDialog.make(baseline.getContainer(),pbmodel,(Workspace)context.get("WORKSPACE"),false);
				dialog.init();
				dialog.setStandAlone(true);
				dialog.run();
			}
		}
		_f.exit();
	}
}
