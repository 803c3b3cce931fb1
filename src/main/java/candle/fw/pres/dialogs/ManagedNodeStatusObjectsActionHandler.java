/*
 * Decides which situation and policy menu actions are enabled for managed-system targets and
 * carries them out. The action name always comes from the first parameter. The multi-target
 * isEnabled passes ordinary actions only when every target passes the single-target check, and
 * limits edit, baseline and the two node-level actions to exactly one target, depending on the
 * parent parameter stored under -1021A in the shared hashtable. The single-target check judges the
 * target by its kind (table row online flag, status row, or tree node state), then narrows by
 * parent context and last by the user's permissions. execute opens the situations or policies list
 * for a node, or hands status rows to ManagedNodeStatusObjectsDialog.runActions.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.ManagedNodeStatusRow;
import candle.fw.pres.dialogs.workflow.WorkflowEditorPanelHandler;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import java.awt.Container;
import java.util.Hashtable;

public class ManagedNodeStatusObjectsActionHandler extends ActionHandlerAdapter
{
    static
    {
        unit = new Unit("ManagedNodeStatusObjectsActionHandler",
                "candle.fw.pres.dialogs", "1.13");
        // The feature check runs once at class load; its result gates EDIT_EXPRESSION for the
        // whole session.
        adaptiveAllowed = CNPGlobalAppContext.isFeatureSupported(
                "-17046");
    }
    private static Unit unit;
    public final static String IBMCopyright = FW_Globals.IBMCopyright;
    // NSO_POLICIES and NSO_SITUATIONS mark actions on the Situation/Policy nodes
    protected static final String POLICIES_PARM = "NSO_POLICIES";
    protected static final String SITUATIONS_PARM = "NSO_SITUATIONS";
    // menu actions
    protected static final String START_SITUATION = "START_SITUATION";
    protected static final String STOP_SITUATION = "STOP_SITUATION";
    protected static final String EDIT_SITUATION = "EDIT_SITUATION";
    protected static final String START_POLICY = "START_POLICY";
    protected static final String STOP_POLICY = "STOP_POLICY";
    protected static final String EDIT_POLICY = "EDIT_POLICY";
    protected static final String EDIT_EXPRESSION = "EDIT_EXPRESSION";
    protected static final String ESTABLISH_BASELINE = "ESTABLISH_BASELINE";
    private static boolean adaptiveAllowed;

    @Override
    public boolean isEnabled(Hashtable st, Object[] targets, Object[] parms,
            int index)
    {
        int len = targets.length;
        // parms[0] must hold the action name as a String; every branch below compares against it.
        String theAction = (String) parms[0];

        // special case: edit actions and the Situation/Policy nodes
        // are only enabled for a single target
        if (theAction.equals(EDIT_SITUATION))
        {
        }
    	// Users holding the EE enable permission never get the policies node action; the
    	// single-target check applies the same rule to start, stop and edit policy.
    	if ( theAction.equals(POLICIES_PARM)
    			&& UserManager.getCurrentUser().isPermitted("KFW/FEATURE/EE/ENABLE"))
    	{
    			return false;
    	}

        if (!theAction.equals(EDIT_SITUATION) 
            && !theAction.equals(EDIT_POLICY)
            && !theAction.equals(SITUATIONS_PARM)
            && !theAction.equals(POLICIES_PARM)
            && !theAction.equals(EDIT_EXPRESSION)
        	&& !theAction.equals(ESTABLISH_BASELINE)
            ) {
            // Ordinary actions need every target enabled; with an empty targets array the loop
            // does nothing and the action is enabled.
            for (int i = 0; i < len; ++i)
            {
                if (!isEnabled(st, targets[i], parms))
                {
                    return false;
                }
            }
            return true;
        }

        // With a parent parameter, situation edit and baseline actions require a situations
        // parent, edit policy requires a policies parent, and each allows exactly one enabled
        // target; any other special action is disabled.
        String parentParm = (String) st.get("-1021A");
        if (parentParm != null)
        {
            if (parentParm.equals(SITUATIONS_PARM)
                && (theAction.equals(EDIT_SITUATION) 
                    || theAction.equals(EDIT_EXPRESSION)
                    || theAction.equals(ESTABLISH_BASELINE)
                    )
                )
            {
                if (len != 1 || !isEnabled(st, targets[0], parms))
                {
                    return false;
                }
                return true;
            }
            else if (parentParm.equals(POLICIES_PARM)
                && theAction.equals(EDIT_POLICY))
            {
                if (len != 1 || !isEnabled(st, targets[0], parms))
                {
                    return false;
                }
                return true;
            }
            else
            {
                return false;
            }
        }

        // Without a parent, only the two node-level actions remain possible, again for exactly one
        // target, so edit and baseline actions end up disabled.
        if (theAction.equals(POLICIES_PARM) || theAction.equals(SITUATIONS_PARM))
        {
            if (len != 1 || !isEnabled(st, targets[0], parms))
            {
                return false;
            }
            return true;
        }
        // Done with the special case
        return false;
    }

    @Override
    public boolean isEnabled(Hashtable st, Object target, Object[] parms)
    {
        // Targets of any other type stay disabled, and none of the later checks can enable them.
        boolean enabled = false;
        // affinity is set only for status rows, so EDIT_EXPRESSION is disabled for table rows and
        // tree nodes.
        boolean affinity = false; // reused in subsequent code
        String theAction = (String) parms[0];
        //here the target object can be a row in Managed NodeStatus grid
        //or a PBased treennode
        if (target instanceof PBasedTable.Row)
        {
            String online = (String)((PBasedTable.Row)target).getProperty("INODESTS.O4ONLINE");
            // A table row is enabled only when its online column is "Y", ignoring case; a missing
            // column disables it.
            enabled = (online != null && online.equalsIgnoreCase("Y"));
        }
        else if (target instanceof ManagedNodeStatusRow) {
        	// allow everything, but mark proper actions with the -17046 property which 
        	// determines active items
        	enabled = true;
        	// The -17046 property defaults to true when absent, so status rows without it still
        	// allow EDIT_EXPRESSION.
        	affinity = ((Boolean)((PBased)target).
                    getProperty("-17046",
                                Boolean.TRUE)).booleanValue();
        }
        else if (target instanceof PBasedModel)
        {
            String managedObject = (String) ((PBased) target).getProperty(
                "-1021");
            // Tree nodes count as online unless -1034 says otherwise, and a missing NODE value
            // defaults to " ", which is not treated as a bad name.
            boolean online = ((Boolean) ((PBased) target).getProperty(
                "-1034", Boolean.TRUE)).booleanValue();
            boolean isRoot = managedObject.equals("ROOT");
            boolean isPNode = ((Boolean) ((PBased) target).getProperty(
                "PNODE", Boolean.FALSE)).booleanValue();

            // the node (hub) name must be valid
            String nName = (String) ((PBased) target).getProperty(
                    "NODE", " ");
            boolean badNode = nName.charAt(0) == '*';

            // A tree node needs to be online, a physical node or the root, have a node name not
            // starting with '*', and be an AGENT, SUBAGENT or ROOT: a SUBAGENT with PNODE false is
            // therefore disabled.
            enabled = (online) && (isPNode || isRoot) && !badNode
                && (managedObject.equals("AGENT")
                        || managedObject.equals("SUBAGENT")
                || managedObject.equals("ROOT"));
        }

        String parentParm = (String) st.get("-1021A");

        // special case for right click at situation level
        if (enabled && parentParm != null)
        {
            // Under a parent parameter, situation actions need a situations parent, policy actions
            // need a policies parent and a user without the EE enable permission, and every other
            // action is turned off.
            if (!theAction.equals(START_SITUATION)
                && !theAction.equals(STOP_SITUATION)
                && !theAction.equals(EDIT_SITUATION)
                && !theAction.equals(EDIT_EXPRESSION)
                && !theAction.equals(ESTABLISH_BASELINE)
                )
            {
                if (!theAction.equals(START_POLICY)
                    && !theAction.equals(STOP_POLICY)
                    && !theAction.equals(EDIT_POLICY)
                )
                {
                    enabled = false;
                }
                else
                {
                	if (UserManager.getCurrentUser().isPermitted("KFW/FEATURE/EE/ENABLE"))
                    {
                			return false;
                    }
                    enabled = parentParm.equals(POLICIES_PARM);
                    // For edit policy on a status row that carries a formula, the workflow
                    // editor's okToEdit result replaces the parent-parameter result.
                    if(theAction.equals(EDIT_POLICY) && target instanceof ManagedNodeStatusRow){
                    	String formula = (String)((ManagedNodeStatusRow)target).getProperty("-1024");
                    	if(formula != null){
                    		enabled = WorkflowEditorPanelHandler.okToEdit(formula);
                    	}
                    }
                }
            }
            else
            {
                enabled = parentParm.equals(SITUATIONS_PARM);
            }
        }

        // Permission checks apply only when a USER entry exists in the hashtable; without one the
        // result from the checks above stands.
        if (enabled)
        {
            String theAction2 = (String) parms[0];
            User u = (User) st.get("USER");
            if (u != null)
            {
                if (theAction2.equals(SITUATIONS_PARM))
                {
                    enabled = u.isPermitted(
                            "KFW/SITUATION/*/VIEW");
                }
                else if (theAction2.equals(START_SITUATION)
                    || theAction2.equals(STOP_SITUATION))
                {
                    enabled = u.isPermitted(
                            "KFW/SITUATION/*/START_STOP");
                }
                else if (theAction2.equals(EDIT_SITUATION))
                {
                    //don't allow properties to be called up more than once at a time
                    enabled = (SituationPropertiesDialog.instanceCount() == 0
                            && u.isPermitted(
                        "KFW/SITUATION/*/MODIFY"));
                }
                else if (theAction2.equals(EDIT_EXPRESSION)) {
                    //don't allow properties to be called up more than once at a time
                    enabled = (adaptiveAllowed
                            && SituationPropertiesDialog.instanceCount() == 0
                            && u.isPermitted(
                                "KFW/SITUATION/*/MODIFY") && affinity);
                }
                else if (theAction2.equals(POLICIES_PARM))
                {
                    enabled = u.isPermitted(
                            "KFW/POLICY/*/VIEW");
                }
                else if (theAction2.equals(START_POLICY)
                        || theAction2.equals(STOP_POLICY))
                {
                    enabled = u.isPermitted(
                            "KFW/POLICY/*/START_STOP");
                }
                else if (theAction2.equals(EDIT_POLICY))
                {
                    enabled = u.isPermitted(
                            "KFW/POLICY/*/MODIFY");
                }
                // also requires situation modify permission
                else if (theAction2.equals(ESTABLISH_BASELINE)) 
                {
                	
                	enabled = u.isPermitted("KFW/SITUATION/*/MODIFY");
                	
                	// On a status row, baseline also requires the formula under -17007a to be
                	// eligible; other targets only need the modify permission.
                	if ( enabled && ( target instanceof ManagedNodeStatusRow) ) {
                		ManagedNodeStatusRow r = (ManagedNodeStatusRow) target;
                		enabled = EstablishBaselineHelper.isFormulaEligible((String)r.getProperty("-17007a"));
                	}

                }
                else
                {
                    // Actions without a permission rule are disabled whenever a user is present.
                    enabled = false;
                }
            }
        }

        return enabled;
    }

    @Override
    public void execute(Hashtable st, Object[] o, Object[] a, int index)
    {
        // Only an array whose runtime type is ManagedNodeStatusRow[] is run; any other array, even
        // one holding such rows, is ignored.
        if (o instanceof ManagedNodeStatusRow[])
        {
            ManagedNodeStatusObjectsDialog.runActions(st, (String) a[0],
                                                      (ManagedNodeStatusRow[]) o);
        }

    }

    @Override
    public void execute(Hashtable st, Object target, Object[] a)
    {

        Function f = unit.entry(entryOf.Public, "execute ") ;

        // whether the node supports overrides
        boolean affinity = false;
        String nName = null;
        Object situationName = null;
        // For a tree node, the -1032 property is parsed as an affinity string, and support for
        // feature 26 marks the node as overridable; a parse failure is logged and leaves it not
        // overridable.
        if (target instanceof PBasedModel)
        {
            // tree node: read the type, affinities and node name
            String type = (String)((PBased)target).getProperty("-1021");
            situationName = ((PBased)target).getProperty("-1032");
            Affinity s = null;
			try {
				s = new Affinity((String)situationName);
			} catch (AffinityException e) {
				f.print("Affinity exception "+e.getLocalizedMessage());
			}
			if(s != null && s.isFeatureSupported(26))
			{
				affinity = true;
			}
            // The root node stands for the hub, whose name is looked up; without one the action
            // cannot proceed and IllegalStateException is thrown.
            if ( type.equals("ROOT")) 
            {
            	nName = ManagedSystemListHelper.GetHubName();
            	if (nName == null)
            	{
            		throw new IllegalStateException("Could not obtain *HUB name");
            	}
            }
            else
            {
                nName = (String)((PBased)target).getProperty("NODE");
            }
        }
		else if ( target instanceof PBasedTable.Row )
		{
			PBasedTable.Row row = (PBasedTable.Row) target;
			// A table row addresses the origin node when present, otherwise its NODE column, and
			// its affinity column defaults to an empty string.
			String metaname = (String)row.getProperty("INODESTS.NODE");
			String ping = (String)row.getProperty("INODESTS.ORIGINNODE");
			if ( ping == null )
			{
				ping = metaname;
			}
			situationName = row.getProperty("INODESTS.AFFINITIES", "");
			nName = ping;
			Affinity s = null;
			try {
				s = new Affinity((String)situationName);
			} catch (AffinityException e) {
				f.print("Affinity exception "+e.getLocalizedMessage());
			}
			if(s != null && s.isFeatureSupported(26))
			{
				affinity = true;
			}
		}

        String theAction = (String) a[0];
        // For the node-level actions, the target and the affinity string are stored in the shared
        // hashtable before the list dialog is made, using the container found under -18007 as its
        // parent.
        if (theAction.equals(POLICIES_PARM) || theAction.equals(SITUATIONS_PARM))
        {
            st.put("-13029", target);
            st.put("-1032", situationName);
            ManagedNodeStatusObjectsDialog dialog = ManagedNodeStatusObjectsDialog.make(
                (Container) st.get("-18007"), nName, st, theAction);
            dialog.setNodeOverridable(affinity);
            dialog.run();
        }
        else if (target instanceof ManagedNodeStatusRow)
        {
        	// A single status row is wrapped in a one-element array so it uses the same runActions
        	// path as multi-row execution; any other action and target combination does nothing.
        	ManagedNodeStatusRow[] rows = new ManagedNodeStatusRow[1];
        	rows[0] = (ManagedNodeStatusRow) target;
            ManagedNodeStatusObjectsDialog.runActions(st, theAction,
            		rows);
        }

        f.exit() ;
    }

}
