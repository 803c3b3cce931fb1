/*
 * A workflow editor node for an activity that starts or stops a named policy. The policy name and
 * action live as node properties: they are parsed from the server def's "16950" condition on load,
 * and getDefFromProperties writes them back. Static tables map server exit codes to editor link
 * labels and back. The start or stop tables are chosen by whether the action is *ACTIVE. The
 * parameter dialog updates name, action and label, and when the action changes it rewrites the
 * conditions of links leaving this node.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import ilog.views.sdm.model.IlvDefaultSDMLink;

import java.security.InvalidParameterException;
import java.util.Enumeration;

class ChangePolicyActivityNode extends ActivityNodeBase
{
    private static final String copyright = FW_Globals.IBMCopyright;
    static Unit unit = null;
    /**
     * Shared by every instance. EC2Cond is also rewritten by translateConditionFromDef, so its
     * *SUCCESS and *ALWAYS entries hold whatever the last translating node's action required.
     */
    static PropertySet EC2Cond = new PropertySet();
    static PropertySet Cond2EC = new PropertySet();
    static PropertySet Cond2ECStart = new PropertySet();
    static PropertySet Cond2ECStop = new PropertySet();
    static final String ACTIVE = "*ACTIVE";
    static final String INACTIVE = "*INACTIVE";
    public static final Bundle bundle = KfwBundle.getBundle(); 
    static final String OPT_START_POLICY     = bundle.getString("WORKFLOW_OPT_START_POLICY");
    static final String OPT_STOP_POLICY      = bundle.getString("WORKFLOW_OPT_STOP_POLICY");
    static final String COND_POLICY_STARTED = bundle.getString("WORKFLOW_COND_POLICY_STARTED");
    static final String COND_POLICY_STOPPED = bundle.getString("WORKFLOW_COND_POLICY_STOPPED");
    static final String COND_ERROR = bundle.getString("WORKFLOW_CONDITIONAL_ERROR");
    /**
     * Static, so only the rules passed to the first constructed node are kept and every later node
     * uses them.
     */
    static PropertyElement _activityRules=null;
    
    //
    // Static initializer -- Init EC to condition hashtable, etc
    static {
        unit = new Unit("ChangePolicyActivityNode","candle.fw.pres.dialogs.workflow","1.4");
        // *SUCCESS and *ALWAYS are overwritten with the started or stopped label on each
        // translateConditionFromDef call; the failure codes always map to the error label.
        EC2Cond.putProperty("*SUCCESS","?");	// EC: *SUCCESS meanS adding/removing a policy was successful.
        EC2Cond.putProperty("*ALWAYS","?");	// EC: *ALWAYS implies the same thing.
        EC2Cond.putProperty("*PROBLEM",COND_ERROR);	// EC: *PROBLEM means that a problem occurred. 
        EC2Cond.putProperty("*FAILURE",COND_ERROR);	// EC: *FAILURE means adding/removing a policy failed.
        EC2Cond.putProperty("*OTHERS",COND_ERROR);	// EC: *OTHERS means anything else.


	// Each one-action reverse table offers only the labels valid for that action; it feeds the
	// link type prompt's choice list and translateConditionToDef.
	Cond2ECStart.putProperty(COND_POLICY_STARTED,"*SUCCESS");
	Cond2ECStart.putProperty(COND_ERROR,"*OTHERS");
	
	Cond2ECStop.putProperty(COND_POLICY_STOPPED,"*SUCCESS");
	Cond2ECStop.putProperty(COND_ERROR,"*OTHERS");
	
	
	// Accepts either success label, so a link typed under the old action can still be mapped back
	// to an exit code after the action changes.
	Cond2EC.putProperty(COND_POLICY_STARTED,"*SUCCESS");
	Cond2EC.putProperty(COND_POLICY_STOPPED,"*SUCCESS");
	Cond2EC.putProperty(COND_ERROR,"*OTHERS");
    }
    
    public ChangePolicyActivityNode(String name, PropertySet ps, PropertyElement activityRules)
    {
	// The base constructor already loads the def or resets defaults here, before _activityRules is
	// assigned; neither path reads the rules.
	super( name, ps);
        if (_activityRules == null)
            _activityRules = activityRules;
        _setIconsFromRules( _activityRules );
    }
    
    public String getPolicyName()
    {
	return (String)getProperty( "PolicyName" );
    }
    
    public String getAction()
    {
	return (String)getProperty( "Action" );
    }

    /**
     * With no model the property is set directly; with a model the undoable setter is called only
     * when the value differs, so unchanged values add no undo step.
     */
    private void _setPolicyName( String policyName, WorkflowPolicyModel model )
    {
	if (model == null)
	    setProperty( "PolicyName", policyName );
	else if (!((String)getProperty( "PolicyName" )).equals( policyName ))
	    model.setUndoableObjectProperty(this,"PolicyName",policyName );
    }
    
    private void _setAction( String actionType, WorkflowPolicyModel model )
    {
	if (model == null)
	    setProperty( "Action", actionType );
	else if (!((String)getProperty( "Action" )).equals( actionType ))
	    model.setUndoableObjectProperty(this,"Action",actionType );
    }
    
    /**
     * An empty action or policy name gives the generic label; *ACTIVE gives the start text with
     * the policy name, and any other action gives the stop text.
     */
    private void _setLabel( WorkflowPolicyModel model )
    {
	String label;
	String actionType = getAction();
	String policyName = getPolicyName();
	if (actionType == null || actionType.length() == 0
	    || policyName == null || policyName.length() == 0)
	    label = bundle.getString("KFWwf022ai" );
	else
	{
	    if (actionType.equals( ACTIVE ))
                label = bundle.getString("KFWwf022aq", policyName );
            else
                label = bundle.getString("KFWwf022ar", policyName );
	}
	// NEEDSWORK : get translated action name
	if (model == null)
	    setProperty( "name", label );
	else if (!((String)getProperty( "name" )).equals( label ))
	    model.setUndoableObjectProperty(this,"name",label );
    }

    // parent handles undo
    public void resetPrototypeDefaults() {_setPolicyName( "", null );_setAction( "", null );_setLabel( null );}

    protected void _setPropertiesFromDef(PropertySet ps) {

	String condition = (String)ps.getProperty("16950");
	int idx;
	// Expects "<policy> <*action>". For "P1 *ACTIVE" the first space is at 2, giving name "P1".
	// Then '*' is searched from index 2, found at 3, and the action is "*ACTIVE". A missing space
	// or a leading space at index 0 fails here.
	if ((idx=condition.indexOf(' ')) < 1)
	    throw new InvalidParameterException("Policy name is missing");
	_setPolicyName( condition.substring(0,idx), null );
	if ((idx=condition.indexOf('*',idx)) < 1)
	    throw new InvalidParameterException("Action type is missing");
	_setAction( condition.substring(idx), null );
	_setLabel( null );
    }

    /**
     * Inverse of _setPropertiesFromDef: name, one space, action. It also stores the shared rules
     * element's name and a fixed "*NO".
     */
    public PropertySet getDefFromProperties() {
    	Function function = unit.entry(entryOf.Public, "getDefFromProperties()");
	PropertySet ps = super.getDefFromProperties();
	ps.putProperty( "16950", getPolicyName() + " " + getAction() );
    	ps.putProperty( "16956", _activityRules.getName() );
	ps.putProperty( "16957", "*NO" );
	return (PropertySet)function.exitFunction(ps);
    }
    // The prompter handles undo as a compound undoable.
    public boolean promptForActivityParameters(WorkflowPolicyModel workflowPolicyModel, boolean isModelUpdatable) throws Exception
    {
	boolean something_changed = false;
	PBasedPanelDataPool pvlHolder = new PBasedPanelDataPool();
	pvlHolder.setInitialValue("PolicyName",getPolicyName());
	pvlHolder.setInitialValue("Action",getAction());
	pvlHolder.setInitialValue("PolicyList", workflowPolicyModel.getPolicyList());
	WorkflowEditorChangePolicyDialog policyDialog = new WorkflowEditorChangePolicyDialog(null,null,pvlHolder,workflowPolicyModel.isEditable());
	policyDialog.setVisible(true);
	if (policyDialog.okPressed())
	{
	    // True whenever OK is pressed, even if every value is unchanged.
	    something_changed = true;
	    _setPolicyName( (String)pvlHolder.getCurrentValue("PolicyName"), isModelUpdatable ? workflowPolicyModel : null );
	    // Captured before _setAction so a change of action can be detected below. An empty
	    // previous action, as on a fresh node, skips the link rewrite.
	    String previousActionType = getAction();
	    String actionType = (String)pvlHolder.getCurrentValue("Action");
	    _setAction( actionType, isModelUpdatable ? workflowPolicyModel : null );
	    _setLabel( isModelUpdatable ? workflowPolicyModel : null );
	    
	    // Action has changed; we must reset the link type for all attached links.
	    if (previousActionType != null && previousActionType.length() > 0 &&
		!previousActionType.equals( actionType ))
	    {
		Enumeration objects = workflowPolicyModel.getObjects();
		while (objects.hasMoreElements())
		{
		    Object object = objects.nextElement();
		    // Only links whose source node has this node's ID are rewritten.
		    if (workflowPolicyModel.isLink(object) &&  ((ActivityNodeBase)workflowPolicyModel.getFrom(object)).getID().equals( getID() ))
		    {
			// update the condition directly, it must be valid.
			IlvDefaultSDMLink link = (IlvDefaultSDMLink)object;
			if (isModelUpdatable)
			    workflowPolicyModel.setUndoableObjectProperty(link,"condition",translateConditionFromDef((String)Cond2EC.getProperty((String)link.getProperty("condition"))));
			else
			    workflowPolicyModel.setObjectProperty(link,"condition",translateConditionFromDef((String)Cond2EC.getProperty((String)link.getProperty("condition"))));
		    }
		}
	    }
	    if (isModelUpdatable)
                workflowPolicyModel.setUndoModelAdjusting(false); /* disable adjusting, let the undomanager (in undoable model) know that this is a significant update */

	}
	return something_changed;
    }

    /**
     * The parameter holds the link's current type. When it is empty, the label for this node's
     * action becomes the default, and isDefaulted makes the prompt return it even if the user
     * keeps it.
     */
    public String promptForLinkType(String actionType, boolean isModelUpdatable) throws Exception
    {
	boolean isDefaulted;
	String linkType = null;
	boolean active = getAction().equals( ACTIVE );
	if (actionType != null && actionType.length()>=1)
	    isDefaulted = false;
	else
	{
	    actionType = active ? COND_POLICY_STARTED : COND_POLICY_STOPPED;
	    isDefaulted = true;
	}
	if (active)
	    linkType = _promptForLinkType( actionType, Cond2ECStart, isModelUpdatable, isDefaulted );
	else
	    linkType = _promptForLinkType( actionType, Cond2ECStop, isModelUpdatable, isDefaulted );
	return linkType;
    }

    /**
     * For action *INACTIVE, "*ALWAYS" yields the stopped label and "*FAILURE" the error label. A
     * code not in the table gives null.
     */
    public String translateConditionFromDef(String condition) {
	/* EC should return one of:
		*SUCCESS, *ALWAYS, *PROBLEM, *FAILURE, *OTHERS
	*/
	if (getAction().equals( ACTIVE ))
	{
	    EC2Cond.putProperty("*SUCCESS",COND_POLICY_STARTED);	// EC: *SUCCESS meanS adding/removing a policy was successful.
	    EC2Cond.putProperty("*ALWAYS",COND_POLICY_STARTED);	// EC: *ALWAYS implies the same thing.
	}
	else
	{
	    EC2Cond.putProperty("*SUCCESS",COND_POLICY_STOPPED);	// EC: *SUCCESS meanS adding/removing a policy was successful.
	    EC2Cond.putProperty("*ALWAYS",COND_POLICY_STOPPED);	// EC: *ALWAYS implies the same thing.
	}
        
	return (String)EC2Cond.getProperty(condition);
    } 
        
    /**
     * A label from the other action's table gives null. For example, the started label on a stop
     * node.
     */
    public String translateConditionToDef(String condition) {
	if (getAction().equals( ACTIVE ))
	    return (String)Cond2ECStart.getProperty(condition);
	else
	    return (String)Cond2ECStop.getProperty(condition);
    } 

    public PropertyElement getRulesPE() { return _activityRules; }

}
