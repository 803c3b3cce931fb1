/*
 * Offers an edit action on a chart's monitored baseline and, when run, opens the expression editor
 * on the baseline's situation. isEnabled allows the action only for exactly one target that is a
 * MonitoredBaseline, and only when the current user holds the situation modify permission. execute
 * loads the situation definition, makes sure it carries a compiled formula, and adds node affinity
 * and a flag. It then wraps the definition in a predicate table adapter and passes it, with the
 * managed system and names, to ExpressionEditorDialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBasedModel;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.adapters.JCChartAdapter.MonitoredBaseline;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.util.Hashtable;

public class EditOverrideActionHandler extends ActionHandlerAdapter {
	private static Unit unit = null;
	static {unit = new Unit("EditOverrideActionHandler","candle.fw.pres.dialogs","1.3");}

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
		// Any other kind of target is ignored and no dialog opens.
		if (target instanceof MonitoredBaseline) {
			MonitoredBaseline baseline = (MonitoredBaseline)target;

			PredicateTableAdapter adapter = new PredicateTableAdapter();
	        PBasedModel pbmodel = SituationHelper.GetSituationDefinition(baseline.getName());
			
			// compile and cache the situation formula if the model has none yet
			SituationFormula formula = (SituationFormula)pbmodel.getProperty("-17007b");
			if (formula == null) {
				formula = new SituationFormula(baseline.getName(),(String)pbmodel.getProperty("-17007a"));
				// A formula that fails to compile is used for this dialog but is not cached, so
				// the next run compiles it again.
				if (formula.compileFormula())
					pbmodel.putProperty("-17007b",formula);
			}
			// A baseline without a node gets no affinity property, so any value already on the
			// definition stays.
			Affinity affinity = (baseline.getNode() != null)? ManagedSystemListHelper.NodeAffinity(baseline.getNode()) : null;
			if (affinity != null)
				pbmodel.putProperty("-1032",affinity.toString());
			pbmodel.putProperty("-17007c",Boolean.TRUE);
			adapter.setModel(pbmodel);
			adapter.getModel().putProperty("-1001",pbmodel);
			adapter.setSitState(null);
		
			Hashtable parmHashtable = new Hashtable();

			Array mslist = new Array();
			// The managed system list holds a single model built from the baseline's node.
			mslist.add(new PBasedModel(baseline.getNode(),"MANAGED_SYSTEM"));
			parmHashtable.put("-17023", adapter);
			// This entry is the definition itself, read back from the adapter's model, where it
			// was stored just above.
			parmHashtable.put("-1001", adapter.getModel().getProperty("-1001"));
			parmHashtable.put("MANAGEDSYSTEMS", mslist);
			parmHashtable.put("-1022", baseline.getName());
			parmHashtable.put("SITUATION",baseline.getDisplayName());

			new ExpressionEditorDialog(baseline.getContainer(),parmHashtable).run();
		}
		_f.exit();
	}
}
