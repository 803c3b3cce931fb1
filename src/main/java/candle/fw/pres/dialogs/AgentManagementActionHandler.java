/*
 * Decides whether agent-management menu actions are offered for a selected model and carries them
 * out: add a managed system, start, stop, restart, configure, or remove. execute resolves an IP
 * address from the target model or its tree path, then queries every managed system at that
 * address. It goes on only if one node has "-1073" set to true and that node also has "-1034" set
 * to true. Start, stop and restart run on an AgentCommandThread, and removal runs on an
 * AgentRemoveThread. Both threads build a REPORT request whose query name depends on feature
 * "-17062", and both share the cached deploy timeout.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.OperationException;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Navigator;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The action handler for the following actions:
 * <ul>
 * <li> AGENT_ADD_MS_ACTION: add a managed system associated with a given agent
 * <li> AGENT_START_ACTION: start an OS agent
 * <li> AGENT_STOP_ACTION: stop an OS agent
 * <li> AGENT_RESTART_ACTION: restart an OS agent
 * <li> AGENT_CONFIGURE_ACTION: configure an OS agent
 * <li> AGENT_REMOVE_ACTION: remove a managed system from the OS agent list
 *                           optionally remove the OS agent
 * </ul>
 */
public class AgentManagementActionHandler extends ActionHandlerAdapter {

	public static final String IBMCopyright =
		candle.fw.FW_Globals.IBMCopyright;

	/**
	 * Shared trace unit; each traced method below opens a Function from it and leaves through
	 * exitFunction or exit so entry and exit traces stay paired.
	 */
	private static Unit unit = null;

	static {
		unit = new Unit("AgentManagementActionHandler", "candle.fw.pres.dialogs", "1.35"); //$NON-NLS-1$
	}

	/**
	 * Action names arrive as parms[0] in isEnabled and execute and are matched with equals, so
	 * they must match these literals exactly, case included.
	 */
	protected static final String AGENT_ADD_MS_ACTION = "AGENT_ADD_MS_ACTION";
    protected static final String AGENT_START_ACTION = "AGENT_START_ACTION";
    protected static final String AGENT_STOP_ACTION = "AGENT_STOP_ACTION";
    protected static final String AGENT_RESTART_ACTION = "AGENT_RESTART_ACTION";
    protected static final String AGENT_CONFIGURE_ACTION = "AGENT_CONFIGURE_ACTION";
    protected static final String AGENT_REMOVE_ACTION = "AGENT_REMOVE_ACTION";

    /**
     * Used only when the "cnp.agentdeploy.timeout" property is absent; parsed into seconds by
     * GetTimeoutValue.
     */
    private static final String DEFAULT_AGENT_DEPLOY_TIMEOUT = "1800";
    /**
     * Cache for GetTimeoutValue; null until the first call, after which the stored value is
     * returned without reading the property again.
     */
    private static Integer AGENT_DEPLOY_TIMEOUT = null;

    /**
     * Bit mask that a target's "-1032" affinity must fully contain for any action other than
     * adding a managed system to be enabled.
     */
    private final static Affinity FEAT_MASK = Affinity.getFeatureMask(20);

    /**
     * Text bundles used for dialog titles, formatted messages and icons by the handler and by both
     * worker threads.
     */
    private static Bundle _bundle = KfwBundle.getBundle();
    private static Bundle _imageBundle = KfwImageBundle.getBundle();
    private static ResourceBundle _msgBundle =
        ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    /**
     * Returns the deploy timeout in seconds, computing it once and caching it. For example, a
     * property of "900" gives 900, no property gives 1800, and a non-numeric value gives 0.
     * Callers add the "-2032" constraint only when the value is above zero, so 0 and negative
     * values both leave the request without a timeout.
     */
    public static Integer GetTimeoutValue() {
        Function f = unit.entry(entryOf.Public, "_getTimeout");
        Integer result = null;
        // Cache hit: the property and the default are not consulted again, so a property change
        // after the first call has no effect.
        if (AGENT_DEPLOY_TIMEOUT != null) {
            result = AGENT_DEPLOY_TIMEOUT;
        } else {
            String timeOutProp = CNPGlobalAppContext.getProperty("cnp.agentdeploy.timeout");
            if (timeOutProp != null) {
                try {
                    // Parsing accepts any integer, including negatives; those are cached and
                    // returned like any other value.
                    result = new Integer(timeOutProp);
                    if (result > 0) {
                        if (f.isTracing(classOf.Detail)) f.print("Agent Deploy Timeout specified: "+result+" seconds.");
                    } else if (result == 0) {
                        if (f.isTracing(classOf.Detail)) f.print("Agent Deploy Timeout value of 0 specified -- system deafult timeout in effect.");
                    }
                } catch (NumberFormatException nfe) {
                    // A non-numeric property becomes 0, which the callers treat the same as an
                    // explicit 0: no timeout constraint is sent.
                    result = new Integer(0);
                    if (f.isTracing(classOf.Error)) f.print("Agent Deploy Timeout value is invalid: "+result+", system default will be used.");
                }
            } else {
                // Default path when the property is missing entirely.
                result = new Integer(DEFAULT_AGENT_DEPLOY_TIMEOUT);
                if (f.isTracing(classOf.Detail)) f.print("Agent Deploy Default Timeout used: "+result+" seconds.");
            }
            // cache the result we found for efficiency
            AGENT_DEPLOY_TIMEOUT = result;
        }
        // The cached or newly computed value is returned through exitFunction so the trace records
        // it.
        return (Integer)f.exitFunction(result);
    }
        
	/**
	 * Multi-selection entry point: the action is enabled only for exactly one target, and that
	 * target is judged by the single-target overload. An empty or multi-item selection gives
	 * false. textMenuID is only traced.
	 */
	public boolean isEnabled(Hashtable context, Object[] targets, Object[] parms, int textMenuID) {
		Function f = unit.entry(entryOf.Public, "isEnabled(Hashtable, Object[], Object[], int)"); //$NON-NLS-1$
        boolean enabled = false;
        if (f.isTracing(classOf.Detail)) {
            f.print("targets.length: " + targets.length); //$NON-NLS-1$
            f.print("parms.length: " + parms.length); //$NON-NLS-1$
            f.print("index: " + textMenuID); //$NON-NLS-1$
        }
		// Any other target count leaves enabled at its initial false.
		if (targets.length == 1) {
			enabled = isEnabled(context, targets[0], parms);
		}
		return (boolean)f.exitFunction(enabled);
	}

	/**
	 * Runs its checks in a fixed order, and the first failing check returns false. The target must
	 * be a PBasedModel whose "-1073" is not "true". Every action except add needs a "-1032"
	 * affinity containing FEAT_MASK. Then the user's permission must allow the action, and the
	 * running state must fit start, stop or restart. Any exception along the way disables the
	 * action instead of propagating.
	 */
	public boolean isEnabled(Hashtable context, Object target, Object[] parms) {
		Function f = unit.entry(entryOf.Public, "isEnabled(Hashtable, Object[], Object[])"); //$NON-NLS-1$
        boolean enabled = true;

        try {
    		if (f.isTracing(classOf.Detail)) {
                f.print("target: " + target); //$NON-NLS-1$
                f.print("parms.length: " + parms.length); //$NON-NLS-1$
            }

    		//
    		// No agent management for model objects within a management agent
            //
            if (target instanceof PBasedModel) {
                PBasedModel model = (PBasedModel)target;
                // A model whose "-1073" reads "true" in any letter case, such as "TRUE", is
                // excluded; a missing property or any other value lets the checks continue.
                if (model.containsProperty("-1073")) { //$NON-NLS-1$
                    String isOSAgentValue = model.getProperty("-1073").toString(); //$NON-NLS-1$
                    if (f.isTracing(classOf.Detail)) f.print("Target model contains the FW_Properties.SYSTEM_AGENT property with value: " + isOSAgentValue); //$NON-NLS-1$
                    if (isOSAgentValue.equalsIgnoreCase("true")) {
                        enabled = false;
                        return (boolean)f.exitFunction(enabled);
                    }
                }
            } else {
                // Non-model targets are rejected before parms is read, so parms is not looked at
                // for them.
                if (f.isTracing(classOf.Detail)) f.print("target is not an instance of PBasedModel.  It is of type: " + target.getClass().getName()); //$NON-NLS-1$
                enabled = false;
                return (boolean)f.exitFunction(enabled);
            }

            // parms[0] must be a String action name; an empty parms array throws here and the
            // catch below turns that into false.
            String action = (String)parms[0];
            PBasedModel model = (PBasedModel)target;
    
            
            // Adding a managed system skips the affinity check, so it can be enabled even on a
            // model with no "-1032" property.
            if (! action.equals(AGENT_ADD_MS_ACTION)) {
            	//
            	// Agent management only for selected agents
            	//
                Object affinityObj = model.getProperty("-1032"); //$NON-NLS-1$
                if (affinityObj == null) {
                    if (f.isTracing(classOf.Detail)) f.print("Target model does not contain an FW_Properties.AFFINITY property"); //$NON-NLS-1$
                    enabled = false;
                    return (boolean)f.exitFunction(enabled);
                }
    
                Affinity targetAffinity = null;
    
                // The affinity may be stored as a String or as a jgl Array; any other type leaves
                // targetAffinity null and disables the action.
                if (affinityObj instanceof String) {
                    targetAffinity = new Affinity((String)affinityObj);
                } else if (affinityObj instanceof Array) {
                    targetAffinity = new Affinity((Array)affinityObj);
                }
    
                if (targetAffinity == null) {
                    if (f.isTracing(classOf.Detail)) f.print("Target model Affinity unidentified data type:" + affinityObj.getClass().getName()); //$NON-NLS-1$
                    enabled = false;
                    return (boolean)f.exitFunction(enabled);
                }
    
                if (f.isTracing(classOf.Detail)) {
                    f.print("FEAT_MASK: " + AgentManagementActionHandler.FEAT_MASK); //$NON-NLS-1$
                    f.print("targetAffinity: " + targetAffinity); //$NON-NLS-1$
                }
    
                // The AND with the mask must equal the mask itself, which holds only when every
                // mask bit is set in the target. If any mask bit is missing from the target, the
                // masked result differs and the action is disabled.
                if (! targetAffinity.and(AgentManagementActionHandler.FEAT_MASK).equals(AgentManagementActionHandler.FEAT_MASK)) {
                    if (f.isTracing(classOf.Detail)) f.print("Agent does not have agent management feature bit set"); //$NON-NLS-1$
                    enabled = false;
                    return (boolean)f.exitFunction(enabled);
                }
            }

			//
			// Check permissions
			//
            boolean basicPermission = UserManager.getCurrentUser().isPermitted("KFW/AGENT_MGMT/*/START_STOP"); //$NON-NLS-1$
            boolean fullPermission = UserManager.getCurrentUser().isPermitted("KFW/AGENT_MGMT/*/MANAGE"); //$NON-NLS-1$
            // Only start, stop and restart count as basic; add, configure and remove need full
            // permission.
            boolean isBasicAction = action.equals(AGENT_START_ACTION) || action.equals(AGENT_STOP_ACTION) || action.equals(AGENT_RESTART_ACTION);
            // A model without "-1034" is treated as running, so start is disabled and stop or
            // restart stay enabled when the state is unknown. A stored value that is not a Boolean
            // throws on the cast and the catch disables the action.
            boolean isRunning = (Boolean)model.getProperty("-1034", new Boolean(true)); //$NON-NLS-1$

            if (f.isTracing(classOf.Detail)) {
                f.print("action: " + action); //$NON-NLS-1$
                f.print("basicPermission: " + basicPermission); //$NON-NLS-1$
                f.print("fullPermission: " + fullPermission); //$NON-NLS-1$
                f.print("isBasicAction: " + isBasicAction); //$NON-NLS-1$
                f.print("isRunning: " + isRunning); //$NON-NLS-1$
            }

            // Worked case: a user with only START_STOP asking for CONFIGURE has isBasicAction
            // false, so this test is true and the action is disabled. The same user asking for
            // STOP passes on to the running-state check.
            if (! fullPermission && ! (isBasicAction && basicPermission)) {
                if (f.isTracing(classOf.Detail)) f.print("The user is not permitted to perform this action");
                enabled = false;
				return (boolean)f.exitFunction(enabled);
            }

			//
			// Logic for start, stop, and restart
			//
            if (action.equals(AGENT_START_ACTION) && isRunning) {
				if (f.isTracing(classOf.Detail)) f.print("Start is not available when the agent is running");
                enabled = false;
				return (boolean)f.exitFunction(enabled);
            } else if ((action.equals(AGENT_STOP_ACTION) || action.equals(AGENT_RESTART_ACTION)) && !isRunning) {
				if (f.isTracing(classOf.Detail)) f.print("Stop and restart are not available when the agent is not running");
                enabled = false;
				return (boolean)f.exitFunction(enabled);
            }

        } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("Unexpected exception: " + e.getMessage()); //$NON-NLS-1$
                f.print(e, true);
            }
            enabled = false;
        }

		return (boolean)f.exitFunction(enabled);
	}

	/**
	 * Resolves the agent's IP address, looks up the management node among the managed systems at
	 * that address, and dispatches the action. Failures are only traced; user-facing dialogs
	 * appear only for a missing or inactive management node. Start, stop, restart and remove run
	 * on new threads so this method returns at once, while add and configure run their dialog
	 * object on the calling thread.
	 */
	public void execute(Hashtable context, Object target, Object[] parms) {
		Function f = unit.entry(entryOf.Public, "execute(Hashtable, Object, Object[])"); //$NON-NLS-1$
        try {
            // The owning frame comes from the "WORKSPACE" entry in context; it parents every
            // dialog and the busy indicator used later.
            Frame frame = WindowAdapter.getFrame((Container)((Workspace)context.get("WORKSPACE")).getParentContainer().getComponent());
            // The dialogs and threads receive this new PBasedModel built from the target, and the
            // "-1073" value written below is put on it.
            PBasedModel model = new PBasedModel((PBasedModel)target, false);
            String action = (String)parms[0];
    
            if (f.isTracing(classOf.Detail)) {
                f.print("action: " + action); //$NON-NLS-1$
                f.print("target model: " + model); //$NON-NLS-1$
            }
    
            // A null address only produces an error trace; no dialog is shown in that case.
            String ipAddress = _findIPAddress(context, model);
    
            if (ipAddress != null) {
                // do the request for managed systems here
                Affinity allSystemsAffinity = new Affinity();
                allSystemsAffinity.setAllSystems();
    
                if (f.isTracing(classOf.Detail)) {
                    f.print("ipAddress: " + ipAddress); //$NON-NLS-1$
                    f.print("allSystemsAffinity: " + allSystemsAffinity); //$NON-NLS-1$
                }
    
                // Exceptions from the request propagate to the catch at the end of this method.
                Array nodes = _getManagedSystems(ipAddress, allSystemsAffinity.toString());
    
                PropertySet mgmtAgentProps = null;
    
                // The first node whose "-1073" reads "true" in any letter case is taken as the
                // management node; any later matches are ignored.
                for (int i=0; i<nodes.size(); i++) {
                    PropertySet nextProps = (PropertySet)nodes.at(i);
                    if (nextProps.containsProperty("-1073") && //$NON-NLS-1$
                        nextProps.getProperty("-1073").toString().equalsIgnoreCase("true")) { //$NON-NLS-1$ //$NON-NLS-2$
                        mgmtAgentProps = nextProps;
                        break;
                    }
                }
    
                if (f.isTracing(classOf.Detail)) f.print("mgmtAgent: " + mgmtAgentProps); //$NON-NLS-1$
    
                // No management node at the address: the user gets an error dialog and nothing is
                // dispatched.
                if (mgmtAgentProps == null) {
                    if (f.isTracing(classOf.Detail)) f.print("No management agent was found"); //$NON-NLS-1$
                    String title = _bundle.getString("KFWa0001");
                    String message = _msgBundle.getString("AGENT_MGMT_NO_MGMT_AGENT_FOUND");
                    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
                } else if (mgmtAgentProps.containsProperty("-1034") && //$NON-NLS-1$
                    mgmtAgentProps.getProperty("-1034").toString().equalsIgnoreCase("true")) { //$NON-NLS-1$ //$NON-NLS-2$
    
                    if (f.isTracing(classOf.Detail)) f.print("Adding management agent ID to the model"); //$NON-NLS-1$
                    // Overwrites "-1073" on the model with the management node's "-1020" value.
                    // AgentRemoveThread later sends this value as NODEID and uses it in
                    // _getProductCode to find the node that holds the inventory.
                    model.putProperty("-1073", mgmtAgentProps.getProperty("-1020")); //$NON-NLS-1$ //$NON-NLS-2$
    
                    // AgentConfigurationDialog is invoked through run() directly, so it executes
                    // on the calling thread; the true flag here and false for configure select the
                    // add or configure mode.
                    if (action.equals(AGENT_ADD_MS_ACTION)) {
                        Runnable runner = new AgentConfigurationDialog(frame, model, context, true);
                        runner.run();
                    } else if (action.equals(AGENT_START_ACTION)) {
                        Thread startThread = new AgentCommandThread(frame, model, context, "START"); //$NON-NLS-1$
                        startThread.start();
                    } else if (action.equals(AGENT_STOP_ACTION)) {
                        Thread stopThread = new AgentCommandThread(frame, model, context, "STOP"); //$NON-NLS-1$
                        stopThread.start();
                    } else if (action.equals(AGENT_RESTART_ACTION)) {
                        Thread restartThread = new AgentCommandThread(frame, model, context, "RESTART"); //$NON-NLS-1$
                        restartThread.start();
                    } else if (action.equals(AGENT_CONFIGURE_ACTION)) {
                        Runnable configThread = new AgentConfigurationDialog(frame, model, context, false);
                        configThread.run();
                    } else if (action.equals(AGENT_REMOVE_ACTION)) {
                        Thread removeThread = new AgentRemoveThread(frame, context, model);
                        removeThread.start();
                    } else {
                        if (f.isTracing(classOf.Error)) f.print("Unknown action: " + action); //$NON-NLS-1$
                    }

                    // Runs only after a dispatch, not on the error-dialog branches.
                    JR_Utility.gc();
                } else {
                    if (f.isTracing(classOf.Detail)) f.print("Management is not active"); //$NON-NLS-1$
                    String title = _bundle.getString("KFWa0001");
                    String message = _msgBundle.getString("AGENT_MGMT_MGMT_AGENT_NOT_AVAIL");
                    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
                }
            } else {
                if (f.isTracing(classOf.Error)) f.print("No IP address was not found"); //$NON-NLS-1$
            }
        } catch (Exception e) {
            if (f.isTracing(classOf.Error)) {
                f.print("Unexpected exception: " + e.getMessage()); //$NON-NLS-1$
                f.print(e, true);
            }
        }
        f.exit();
    }

    /**
     * Looks for the address on the model under "-1070" first, then "-1038". Failing both, it asks
     * the navigator's current tree for the same two keys along the model's path. One leading "#"
     * is removed, so "#host1" becomes "host1". Returns null when nothing is found or when context
     * has no "-4301" adapter.
     */
    private static String _findIPAddress(Hashtable context, PBasedModel model) {
        Function f = unit.entry(entryOf.Public, "_findIPAddress()"); //$NON-NLS-1$
        String ipAddress = null;
        
        // The value is cast to String; a stored value of another type throws ClassCastException to
        // the caller.
        ipAddress = (String)model.getProperty("-1070", null); //$NON-NLS-1$
        if (ipAddress == null) { 
            ipAddress = (String)model.getProperty("-1038", null); //$NON-NLS-1$
        }

        if (ipAddress != null) {
            // strip off a leading #
            if (ipAddress.startsWith("#")) { //$NON-NLS-1$
                ipAddress = ipAddress.substring(1);
            }
            if (f.isTracing(classOf.Detail)) f.print("IP address found on target model: " + ipAddress); //$NON-NLS-1$
        } else {
            // The adapter under "-4301" is also required by openDeployStatusWorkspace; here its
            // absence just yields null.
            Adapter adapter = (Adapter)context.get("-4301"); //$NON-NLS-1$
            if (adapter != null) {
                // The navigator's current context model must be a PBasedTree for the path lookup;
                // otherwise the cast throws to the caller.
                PBasedTree tree = (PBasedTree)adapter.getNavigator().getCurrentContext().getModel();
                ipAddress = (String)tree.getPathPropertyForModel(model, "-1070"); //$NON-NLS-1$
                if (ipAddress == null) { 
                    ipAddress = (String)tree.getPathPropertyForModel(model, "-1038"); //$NON-NLS-1$
                }
                if (ipAddress != null) {
                    // Tree-derived addresses get the same "#" stripping as model-derived ones so
                    // both sources return the same form.
                    if (ipAddress.startsWith("#")) {//$NON-NLS-1$
                        ipAddress = ipAddress.substring(1);
                    }
                    if (f.isTracing(classOf.Detail)) f.print("IP address found: " + ipAddress); //$NON-NLS-1$
                } else {
                    if (f.isTracing(classOf.Error)) f.print("No parent node was found containing the property IP_ADDRESS or NETADDR"); //$NON-NLS-1$
                }
            } else {
                if (f.isTracing(classOf.Error)) f.print("There was no FW_Properties.CURRENT_ADAPTER property in the target model"); //$NON-NLS-1$
            }
        }

        return (String)f.exitFunction(ipAddress);
    }

    /**
     * Runs a MANAGEDSYSTEMS request constrained by affinity "-1032" and address "-1070", and
     * returns the "-1043" jgl Array of node PropertySets. execute calls it with an all-systems
     * affinity to find the management node. _isLastManagedSystemForAgent calls it with the model's
     * own affinity to count instances. Request failures propagate as the declared exceptions.
     */
    private static Array _getManagedSystems(String ipAddress, Object affinityObj) throws RequestNotSupportedException, OperationException {
        Function f = unit.entry(entryOf.Public, "_getManagedSystems()"); //$NON-NLS-1$

        PBasedRequest request = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16611", ""); //$NON-NLS-1$ //$NON-NLS-3$
        PropertySet constraints = new PropertySet();
        // affinityObj is passed through untouched, so a String or an Array affinity from the model
        // is sent as stored.
        constraints.putProperty("-1032", affinityObj); //$NON-NLS-1$
        constraints.putProperty("-1070", ipAddress); //$NON-NLS-1$
        request.addConstraints(constraints);

        if (f.isTracing(classOf.Detail)) {
            f.print("constraints:");// //$NON-NLS-1$
            f.print(constraints.toString());
        }

        // The result is read only after execute, which is the order getResult depends on here.
        request.execute();

        // The result is cast to PBasedModel; the node list lives under its "-1043" property.
        PBasedModel resultModel = (PBasedModel)request.getResult();

        Array nodes = (Array)resultModel.getProperty("-1043"); //$NON-NLS-1$

        if (nodes == null && f.isTracing(classOf.Error)) {
            f.print("FW_Properties.NODES property is null"); //$NON-NLS-1$
        }

        if (nodes.isEmpty() && f.isTracing(classOf.Error)) {
            f.print("Nodes list is empty"); //$NON-NLS-1$
        }

        if (f.isTracing(classOf.Detail)) {
            f.print("nodes.size(): " + nodes.size()); //$NON-NLS-1$
            f.print("nodes:");// //$NON-NLS-1$
            f.print(nodes.toString());
        }

        return (Array)f.exitFunction(nodes);
    }

	/**
	 * Switches the navigator to the "MOPHYSICAL" workspace for a new target model whose "-1020" is
	 * "PHYSICAL_ENTERPRISE", with fixed override properties. Both worker threads call it from
	 * inside an event-thread dialog when the user picks the second option. context must hold an
	 * Adapter under "-4301"; otherwise the chained call throws.
	 */
	protected static void openDeployStatusWorkspace(Hashtable context) {
		Navigator navigator =
			((Adapter)context.get("-4301")) //$NON-NLS-1$
				.getContext()
				.getNavigator();

		PBasedModel targetModel = new PBasedModel();
        targetModel.putProperty("-1020", "PHYSICAL_ENTERPRISE"); //$NON-NLS-1$ //$NON-NLS-2$
		// The override values are literals passed straight to selectWorkspace; the three "false"
		// flags are Boolean objects, not strings.
		PropertySet overrides = new PropertySet();
        overrides.putProperty("-1032", "################################00000000000"); //$NON-NLS-1$ //$NON-NLS-2$
        overrides.putProperty("-1020", "11a5eccd7b4"); //$NON-NLS-1$ //$NON-NLS-2$
        overrides.putProperty("-1021", "ROOT"); //$NON-NLS-1$ //$NON-NLS-2$
        overrides.putProperty("-2065", ""); //$NON-NLS-1$ //$NON-NLS-2$
        overrides.putProperty("-10101", Boolean.valueOf(false)); //$NON-NLS-1$
        overrides.putProperty("-10107", Boolean.valueOf(false)); //$NON-NLS-1$
        overrides.putProperty("-2069a", Boolean.valueOf(false)); //$NON-NLS-1$
        navigator.selectWorkspace("MOPHYSICAL", targetModel, overrides); //$NON-NLS-1$
    }

    /**
     * Worker thread that sends one START, STOP or RESTART command for the model's "NODE" and
     * reports the outcome. The busy indicator is on for the whole run and cleared in finally.
     * Dialogs for command results are shown on the Swing event thread through invokeAndWait, so
     * the worker waits until the user closes them.
     */
    private static class AgentCommandThread extends Thread {

        private Frame _frame;
        private PBasedModel _model;
        private String _command;
        private Hashtable _context;

        public AgentCommandThread(Frame frame, PBasedModel model, Hashtable context, String command)
        {
            // Named thread, which makes it identifiable in thread dumps and traces.
            super("Agent Command Thread");
            this._frame = frame;
            this._model = model;
            this._command = command;
            this._context = context;
        }

        public void run()
        {
            Function f = unit.entry(entryOf.Public, "AgentCommandThread.run()"); //$NON-NLS-1$
            try {
    
                // Turned off in finally on every path, and also in catch before the error dialog.
                UIFeedbackMgr.setForegroundBusy(_frame, true, true, false);
    
                if (f.isTracing(classOf.Detail)) {
                    f.print("_command: " + _command); //$NON-NLS-1$
                    f.print("_model: " + _model); //$NON-NLS-1$
                }

                // This one flag picks the asynchronous or synchronous query name, decides whether
                // a timeout constraint is sent, and decides whether a queued-message dialog
                // follows success.
                boolean asynchDeployFeatureSupported =
                    CNPGlobalAppContext.isFeatureSupported(
                        "-17062"); //$NON-NLS-1$

                if (f.isTracing(classOf.Detail)) {
                    f.print("TEMS "+(asynchDeployFeatureSupported ? "supports " : "does not support ")+" asynchronous remote deployment");
                }

                // "-1021A" takes precedence over "-1021"; with neither present the thread fails
                // with IllegalStateException, which the catch turns into the generic error dialog.
                String type = (String)_model.getProperty("-1021A"); //$NON-NLS-1$
                if (type == null) {
                    type = (String)_model.getProperty("-1021"); //$NON-NLS-1$
                }
    
                if (type == null) {
                    throw new IllegalStateException("No OBJECT_TYPE or TYPE property found"); //$NON-NLS-1$
                }
    
                // Only AGENT and SUBAGENT models accept commands; any other type goes to the
                // generic error dialog.
                if (! (type.equals("AGENT") || type.equals("SUBAGENT"))) { //$NON-NLS-1$
                    throw new IllegalStateException("Unexpected object type: " + type); //$NON-NLS-1$
                }
    
                // The model's "NODE" becomes TARGETMSN; the remaining keys are sent as empty
                // strings.
                String nodeId = (String)_model.getProperty("NODE"); //$NON-NLS-1$
    
                PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", (asynchDeployFeatureSupported ? "AgentDeployAsynchCommandQuery" : "AgentDeployCommandQuery")); //$NON-NLS-2$
                PropertySet constraints = new PropertySet();
                constraints.putProperty("COMMAND", _command); //$NON-NLS-1$
                constraints.putProperty("TARGETMSN", nodeId); //$NON-NLS-1$
                constraints.putProperty("NODEID", ""); //$NON-NLS-1$ //$NON-NLS-2$
                constraints.putProperty("CONTEXT", ""); //$NON-NLS-1$ //$NON-NLS-2$
                constraints.putProperty("PRODUCT", ""); //$NON-NLS-1$ //$NON-NLS-2$
                constraints.putProperty("VERSION", ""); //$NON-NLS-1$ //$NON-NLS-2$
                constraints.putProperty("UACONFIG", ""); //$NON-NLS-1$ //$NON-NLS-2$
                constraints.putProperty("UASCRIPT", ""); //$NON-NLS-1$ //$NON-NLS-2$
                constraints.putProperty("OPTIONAL", ""); //$NON-NLS-1$ //$NON-NLS-2$
                // Worked case: synchronous query with the default gives "-2032" = 1800. A property
                // of "0" or a non-numeric value gives 0, so no timeout key is sent.
                if (! asynchDeployFeatureSupported) {
                    // Set timeout value if asynchronous remote deployment feature is not supported by TEMS
                    Integer timeout = AgentManagementActionHandler.GetTimeoutValue();
                    if (timeout.intValue() > 0) {
                        constraints.putProperty("-2032", timeout); //$NON-NLS-1$
                    }
                }
                request.addConstraints(constraints);

                if (f.isTracing(classOf.Detail)) {
                    f.print("constraints: " + constraints); //$NON-NLS-1$
                }

                request.execute();

                // The result is a Sequence whose first element is a PBasedArray. Index 0 is the
                // return code, 1 the message id, 2 the message parameters, and 5 the transaction
                // id on the asynchronous path.
                Sequence resultSeq = (Sequence)request.getResult();

                // An empty result is treated as failure and reaches the generic error dialog
                // through the catch.
                if (resultSeq.size() == 0) {
                    throw new IllegalStateException("Empty result for command '" + _command + "' on '" + nodeId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                PBasedArray result = (PBasedArray)resultSeq.at(0);

                if (f.isTracing(classOf.Detail)) {
                    f.print("Return value: " + result.at(0)); //$NON-NLS-1$
                    f.print("Message ID: " + result.at(1)); //$NON-NLS-1$
                    f.print("Message parms: " + result.at(2)); //$NON-NLS-1$
                }

                // Success is exactly the string "0" after toString; any other code, such as "4",
                // shows an error built from the looked-up message.
                if (! result.at(0).toString().equals("0")) { //$NON-NLS-1$
                    if (f.isTracing(classOf.Error)) {
                        f.print("The command query returned a non-zero return code"); //$NON-NLS-1$
                        f.print("Return value: " + result.at(0)); //$NON-NLS-1$
                        f.print("Message ID: " + result.at(1)); //$NON-NLS-1$
                        f.print("Message parms: " + result.at(2)); //$NON-NLS-1$
                    }

                    // invokeAndWait keeps the worker, and so the busy indicator, waiting until the
                    // user closes the dialog; an exception thrown on the event thread comes back
                    // here wrapped and lands in the catch.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            String message = AgentManagementHelper.lookupResultMessage( 
                                                (String)result.at(1), (String)result.at(2));
                            String title = _bundle.getString("KFWa0001"); //$NON-NLS-1$

                            message = _buildErrorMessage(message);

                            JOptionPane.showMessageDialog(_frame, message, title, JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } else {
                    // A successful synchronous command ends silently; only the asynchronous path
                    // tells the user the command was queued.
                    if (asynchDeployFeatureSupported) {
                        if (f.isTracing(classOf.Detail)) {
                            f.print("Global transaction ID: " + result.at(5));
                        }
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                ImageIcon icon = new ImageIcon(_imageBundle.getImage("KFWam_g002")); //$NON-NLS-1$
                                String message = (String)result.at(1);                        
                                String parms = (String)result.at(2);                        
                                String title = _bundle.getString("KFWa0002"); //$NON-NLS-1$
                                Object [] options =
                                    new Object[] { _bundle.getString("KFWam_j001"), _bundle.getString("KFWam_j002")}; //$NON-NLS-1$
                                // The message text read just above is replaced by the queued
                                // message built from the transaction id at index 5.
                                message = _buildQueuedMessage((String)result.at(5));
                                int choice = JOptionPane.showOptionDialog(_frame, message, title, 
                                                        JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
                                                        icon, options, options[0]);
                                // options[0] is the default; choosing the second option
                                // (NO_OPTION) opens the deploy status workspace, while closing the
                                // dialog does nothing.
                                if (choice == JOptionPane.NO_OPTION) {
                                    AgentManagementActionHandler.openDeployStatusWorkspace(_context);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                if (f.isTracing(classOf.Error)) {
                    f.print(e, true); 
                }

                // The busy indicator is cleared before the error dialog so the user can interact
                // with it.
                UIFeedbackMgr.setForegroundBusy(_frame, false, true, false);

                String title = _bundle.getString("KFWa0001"); //$NON-NLS-1$
                String message = _msgBundle.getString("AGENT_MGMT_UNEXPECTED_ERROR"); //$NON-NLS-1$
                message = _buildErrorMessage(message);

                JOptionPane.showMessageDialog(_frame, message, title, JOptionPane.ERROR_MESSAGE);
            } finally {
                f.exit();
                UIFeedbackMgr.setForegroundBusy(_frame, false, true, false);
            }
        }

        /**
         * Wraps a description in the message for the command: START uses "KFWam_f001", STOP uses
         * "KFWam_f002", and any other command, in practice RESTART, uses "KFWam_f003".
         */
        private String _buildErrorMessage(String description) {
            String result = null;

            if (_command.equals("START")) { //$NON-NLS-1$
                result = _bundle.getString("KFWam_f001", description); //$NON-NLS-1$
            } else if (_command.equals("STOP")) { //$NON-NLS-1$
                result = _bundle.getString("KFWam_f002", description); //$NON-NLS-1$
            }else {
                result = _bundle.getString("KFWam_f003", description); //$NON-NLS-1$
            }

            return result;
        }

        /**
         * Same command-to-key choice as _buildErrorMessage, using keys "KFWam_f007" to
         * "KFWam_f009" with the transaction id as the parameter.
         */
        private String _buildQueuedMessage(String transId) {
            String result = null;

            if (_command.equals("START")) { //$NON-NLS-1$
                result = _bundle.getString("KFWam_f007", transId); //$NON-NLS-1$
            } else if (_command.equals("STOP")) { //$NON-NLS-1$
                result = _bundle.getString("KFWam_f008", transId); //$NON-NLS-1$
            }else {
                result = _bundle.getString("KFWam_f009", transId); //$NON-NLS-1$
            }

            return result;
        }
    }

    /**
     * Worker thread that removes one managed-system instance or uninstalls the whole agent. It
     * first asks for confirmation. If this is the last managed system for the agent, it asks again
     * whether to uninstall. Then it sends REMOVEINSTANCE or UNINSTALL. Both prompts run on the
     * event thread through invokeAndWait and pass their answers back in the _abort and
     * _removeAgent fields.
     */
    private static class AgentRemoveThread extends Thread {

        private Frame _frame;
        private Hashtable _context;
        private PBasedModel _model;
        /**
         * Set by either confirmation dialog; the worker reads it only after invokeAndWait has
         * returned.
         */
        private boolean _abort = false;
        /**
         * Set only by a Yes on the second prompt; it switches the request from REMOVEINSTANCE to
         * UNINSTALL.
         */
        private boolean _removeAgent = false;

        public AgentRemoveThread(Frame frame, Hashtable context, PBasedModel model)
        {
            this._frame = frame;
            this._context = context;
            this._model = model;
        }

        public void run()
        {
            Function f = unit.entry(entryOf.Public, "AgentRemoveThread.run()"); //$NON-NLS-1$
            try {

                if (f.isTracing(classOf.Detail)) {
                    f.print("_model: " + _model); //$NON-NLS-1$
                }

                boolean asynchDeployFeatureSupported =
                    CNPGlobalAppContext.isFeatureSupported(
                        "-17062"); //$NON-NLS-1$

                if (f.isTracing(classOf.Detail)) {
                    f.print("TEMS "+(asynchDeployFeatureSupported ? "supports " : "does not support ")+" asynchronous remote deployment");
                }

                // First confirmation: any answer other than Yes, including closing the dialog,
                // sets _abort and nothing is sent.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        String title = _bundle.getString("KFWam_d001"); //$NON-NLS-1$

                        String nodeId = (String)_model.getProperty("NODE"); //$NON-NLS-1$

                        String confirm =
                            _bundle.getString("KFWam_d002", nodeId); //$NON-NLS-1$

                        int choice = JOptionPane.showConfirmDialog(_frame, confirm, title, JOptionPane.YES_NO_OPTION);

                        if (choice != JOptionPane.YES_OPTION) {
                            _abort = true;
                        }
                    }
                });

                if (! _abort) {

                    // Busy while the managed-system query in _isLastManagedSystemForAgent runs.
                    UIFeedbackMgr.setForegroundBusy(_frame, true, true, false);

                    // The second prompt appears only when exactly one managed system with this
                    // model's affinity remains at the address.
                    if (_isLastManagedSystemForAgent()) {

                        if (f.isTracing(classOf.Detail)) {
                            f.print("Prompting to remove the agent"); //$NON-NLS-1$
                        }

                        // Clear the busy indicator while the confirmation is shown
                        UIFeedbackMgr.setForegroundBusy(_frame, false, true, false);

                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                String title = _bundle.getString("KFWam_e001"); //$NON-NLS-1$

                                String nodeId = (String)_model.getProperty("NODE"); //$NON-NLS-1$
                                // The affinity is cast to String here, so this prompt requires
                                // "-1032" stored as a String.
                                String affinity = Affinity.getApplicationName((String)_model.getProperty("-1032")); //$NON-NLS-1$
                                String confirm =
                                    _bundle.getString("KFWam_e002", nodeId, affinity); //$NON-NLS-1$

                                int choice = JOptionPane.showConfirmDialog(_frame, confirm, title, JOptionPane.YES_NO_OPTION);
                                // Yes chooses uninstall, No keeps the plain instance removal, and
                                // closing the dialog aborts both. For example, No leaves
                                // _removeAgent false and _abort false, so REMOVEINSTANCE is sent.
                                if (choice == JOptionPane.YES_OPTION) {
                                    _removeAgent = true;
                                } else {
                                    if (choice != JOptionPane.NO_OPTION) {
                                        _abort = true;
                                    }
                                }
                            }
                        });
                    }

                    if (! _abort) {

                        // Set again because it was cleared for the second prompt; when that prompt
                        // was skipped, this repeats the earlier setting.
                        UIFeedbackMgr.setForegroundBusy(_frame, true, true, false);

                        PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", (asynchDeployFeatureSupported ? "AgentDeployAsynchCommandQuery" : "AgentDeployCommandQuery"));
                        PropertySet constraints = new PropertySet();
                        // Every key starts blank; the branch below overwrites COMMAND plus either
                        // TARGETMSN or NODEID and PRODUCT.
                        constraints.putProperty("COMMAND", ""); //$NON-NLS-1$
                        constraints.putProperty("TARGETMSN", ""); //$NON-NLS-1$
                        constraints.putProperty("NODEID", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        constraints.putProperty("CONTEXT", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        constraints.putProperty("PRODUCT", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        constraints.putProperty("VERSION", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        constraints.putProperty("UACONFIG", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        constraints.putProperty("UASCRIPT", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        constraints.putProperty("OPTIONAL", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        if (! asynchDeployFeatureSupported) {
                            // Set timeout value if asynchronous remote deployment feature is not supported by TEMS
                            Integer timeout = AgentManagementActionHandler.GetTimeoutValue();
                            if (timeout.intValue() > 0) {
                                constraints.putProperty("-2032", timeout); //$NON-NLS-1$
                            }
                        }

                        // Instance removal targets the model's "NODE". Uninstall targets NODEID,
                        // taken from "-1073", which execute set to the management node's "-1020".
                        // It also sends the product code found in that node's inventory.
                        if (! _removeAgent) {
                            if (f.isTracing(classOf.Detail)) {
                                f.print("Setting constraints to remove the managed system"); //$NON-NLS-1$
                            }
                            constraints.putProperty("COMMAND", "REMOVEINSTANCE"); //$NON-NLS-1$
                            constraints.putProperty("TARGETMSN", _model.getProperty("NODE")); //$NON-NLS-1$ //$NON-NLS-2$
                        } else {
                            if (f.isTracing(classOf.Detail)) {
                                f.print("Setting constraints to remove the agent"); //$NON-NLS-1$
                            }
                            constraints.putProperty("COMMAND", "UNINSTALL"); //$NON-NLS-1$
                            constraints.putProperty("NODEID", ((String)_model.getProperty("-1073"))); //$NON-NLS-1$ //$NON-NLS-2$
                            // _getProductCode throws when no matching product is found, which ends
                            // in the generic remove error dialog.
                            constraints.putProperty("PRODUCT", _getProductCode()); //$NON-NLS-1$
                        }

                        if (f.isTracing(classOf.Detail)) {
                            f.print("constraints:"); //$NON-NLS-1$
                            f.print(constraints.toString());
                        }

                        request.addConstraints(constraints);
                        request.execute();

                        Sequence resultSeq = (Sequence)request.getResult();

                        // An empty result goes through the catch and ends in the generic remove
                        // error dialog.
                        if (resultSeq.size() == 0) {
                            throw new IllegalStateException("Empty result for remove (or uninstall) command"); //$NON-NLS-1$
                        }

                        PBasedArray result = (PBasedArray)resultSeq.at(0);

                        if (f.isTracing(classOf.Detail)) {
                            f.print("Return value: " + result.at(0)); //$NON-NLS-1$
                            f.print("Message ID: " + result.at(1)); //$NON-NLS-1$
                            f.print("Message parms: " + result.at(2)); //$NON-NLS-1$
                        }

                        // Both remove and uninstall failures use the "KFWam_f004" wrapper, unlike
                        // AgentCommandThread, which varies the wrapper by command.
                        if (! result.at(0).toString().equals("0")) { //$NON-NLS-1$
                            if (f.isTracing(classOf.Error)) {
                                f.print("The command query returned a non-zero return code"); //$NON-NLS-1$
                                f.print("Return value: " + result.at(0)); //$NON-NLS-1$
                                f.print("Message ID: " + result.at(1)); //$NON-NLS-1$
                                f.print("Message parms: " + result.at(2)); //$NON-NLS-1$
                            }

                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    String message = AgentManagementHelper.lookupResultMessage( 
                                                        (String)result.at(1), (String)result.at(2));
                                    String title = _bundle.getString("KFWa0001"); //$NON-NLS-1$

                                    message = _bundle.getString("KFWam_f004", message); //$NON-NLS-1$

                                    JOptionPane.showMessageDialog(_frame, message, title, JOptionPane.ERROR_MESSAGE);
                                }
                            });
                        } else {
                            if (asynchDeployFeatureSupported) {
                                if (f.isTracing(classOf.Detail)) {
                                    f.print("Global transaction ID: " + result.at(5));
                                }
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        ImageIcon icon = new ImageIcon(_imageBundle.getImage("KFWam_g002")); //$NON-NLS-1$
                                        String message = (String)result.at(1);                        
                                        String parms = (String)result.at(2);                        
                                        String title = _bundle.getString("KFWa0002"); //$NON-NLS-1$
                                        // The queued dialog text comes from "KFWam_f010" with the
                                        // transaction id at index 5, replacing the message read
                                        // two lines above.
                                        message = _bundle.getString("KFWam_f010", (String)result.at(5));
                                        Object [] options =
                                            new Object[] { _bundle.getString("KFWam_j001"), _bundle.getString("KFWam_j002")}; //$NON-NLS-1$
                                        int choice = JOptionPane.showOptionDialog(_frame, message, title, 
                                                                JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
                                                                icon, options, options[0]);
                                        // As in AgentCommandThread, the second option opens the
                                        // deploy status workspace and closing the dialog does
                                        // nothing.
                                        if (choice == JOptionPane.NO_OPTION) {
                                            AgentManagementActionHandler.openDeployStatusWorkspace(_context);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if (f.isTracing(classOf.Detail)) {
                            f.print("Aborted at second confirmation"); //$NON-NLS-1$
                        }
                    }
                } else {
                    if (f.isTracing(classOf.Detail)) {
                        f.print("Aborted at first confirmation"); //$NON-NLS-1$
                    }
                }
            } catch (Exception e) {
                if (f.isTracing(classOf.Error)) {
                    f.print(e, true); 
                }

                // The busy indicator is cleared before the error dialog; finally clears it again
                // on every path.
                UIFeedbackMgr.setForegroundBusy(_frame, false, true, false);

                String title = _bundle.getString("KFWa0001"); //$NON-NLS-1$
                String message = _msgBundle.getString("AGENT_MGMT_UNEXPECTED_ERROR"); //$NON-NLS-1$
                message = _bundle.getString("KFWam_f004", message); //$NON-NLS-1$

                JOptionPane.showMessageDialog(_frame, message, title, JOptionPane.ERROR_MESSAGE);
            } finally {
                f.exit();
                UIFeedbackMgr.setForegroundBusy(_frame, false, true, false);
            }
        }

        /**
         * Queries the managed systems at the model's address using the model's own "-1032"
         * affinity. Returns true only for exactly one result: 1 gives true, while 0 or 2 give
         * false. A missing address throws, which run turns into the generic remove error dialog.
         */
        private boolean _isLastManagedSystemForAgent() throws Exception {
            boolean last = false;
            Function f = unit.entry(entryOf.Public, "AgentRemoveThread._isLastManagedSystemForAgent()"); //$NON-NLS-1$

            Object affinity = _model.getProperty("-1032"); //$NON-NLS-1$
            String ipAddress = _findIPAddress(_context, _model);
            if (ipAddress != null) {

                if (f.isTracing(classOf.Detail)) f.print("ipAddress: " + ipAddress); //$NON-NLS-1$

                // Unlike execute, the affinity here is the model's own, so only instances of the
                // same application are counted.
                Array nodes = _getManagedSystems(ipAddress, affinity);

                if (f.isTracing(classOf.Detail)) {
                    f.print("nodes.size(): " + nodes.size()); //$NON-NLS-1$
                    f.print("nodes:"); //$NON-NLS-1$
                    f.print(nodes.toString());
                }

                if (nodes.size() == 1) {
                    last = true;
                }

            } else {
                NullPointerException npe = new NullPointerException("ipAddress should not be null");
                throw npe;
            }

            return (boolean)f.exitFunction(last);
        }

        /**
         * Finds the inventory product code for the model's application. It takes the application
         * id from the "-1032" affinity and drops the first character of a three-character id, so
         * "xyz" becomes "yz". It then loads the inventory through the node reached via "-1073". It
         * returns the first record whose PRODUCT matches, and throws IllegalStateException when
         * there is no through-node or no match.
         */
        private String _getProductCode() throws Exception {
            String product = null;
            Function f = unit.entry(entryOf.Public, "AgentRemoveThread._getProductCode()"); //$NON-NLS-1$

            String affinity = (String)_model.getProperty("-1032"); //$NON-NLS-1$
            String appId = Affinity.getApplicationId(affinity);
            if (appId.length() == 3) {
                appId = appId.substring(1);
            }

            if (f.isTracing(classOf.Detail)) f.print("affinity: " + affinity); //$NON-NLS-1$
            if (f.isTracing(classOf.Detail)) f.print("appId: " + appId); //$NON-NLS-1$

            if (appId != null) {
                String osAgent = (String)_model.getProperty("-1073"); //$NON-NLS-1$
                // The through-node is looked up for the "-1073" value, which execute set to the
                // management node's "-1020"; a null result aborts with IllegalStateException.
                String thruNode = ManagedSystemListHelper.getThruNode(osAgent);
                if (f.isTracing(classOf.Detail)) f.print("osAgent: " + osAgent); //$NON-NLS-1$
                if (f.isTracing(classOf.Detail)) f.print("thruNode: " + thruNode); //$NON-NLS-1$
                if (thruNode != null) {

                    Array inventory =
                        AgentManagementHelper.loadSystemInventory(thruNode, osAgent).inventory();

                    for (int i=0; i<inventory.size(); i++) {
                        PropertySet nextProductRec = (PropertySet)inventory.at(i);
                        String nextProduct = (String)nextProductRec.getProperty("PRODUCT"); //$NON-NLS-1$
                        // Matching ignores letter case, and the inventory's own spelling is
                        // returned; for example, an id "yz" matches a PRODUCT of "YZ", and "YZ" is
                        // sent.
                        if (appId.equalsIgnoreCase(nextProduct)) {
                            product = nextProduct;
                            break;
                        }
                    }

                    if (product == null) {
                        if (f.isTracing(classOf.Error)) f.print("result is null"); //$NON-NLS-1$
                        throw new IllegalStateException("result is null");
                    }

                } else {
                    if (f.isTracing(classOf.Error)) f.print("thruNode for osAgent is null: " + osAgent); //$NON-NLS-1$
                    throw new IllegalStateException("thruNode is null"); //$NON-NLS-1$
                }
            } else {
                if (f.isTracing(classOf.Error)) f.print("appId for affinity is null: " + affinity); //$NON-NLS-1$
                throw new IllegalStateException("appId is null"); //$NON-NLS-1$
            }

            return (String)f.exitFunction(product);
        }
    }
}
