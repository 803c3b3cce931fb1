/*
 * Models a workflow node that runs a Web Services activity and keeps five string settings, each
 * stored under its own numeric property id. The rules element found at construction supplies the
 * node's icons, display name and tag suffix. Settings come in from a node definition through
 * _setPropertiesFromDef and are written back out by getDefFromProperties.
 * promptForActivityParameters copies them into a dialog's data pool and reads them back when OK is
 * pressed. Every setter goes through _setProperty, which either writes directly or records an
 * undoable change on the model. Two static maps convert link conditions between definition keys
 * and localized UI labels.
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
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.security.InvalidParameterException;

/**
 * WebServicesActivityNode is a class that represents Web Services activity nodes
 * in the workflow editor.
 */
class WebServicesActivityNode extends ActivityNodeBase {

    private      static final String copyright = FW_Globals.IBMCopyright;

    // class-specific data
    static Unit unit = null;
    /**
     * Maps definition condition keys to UI labels; _Cond2EC holds the reverse mapping, and the
     * static block fills both from the same two label strings.
     */
    private static PropertySet _EC2Cond = new PropertySet();
    private static PropertySet _Cond2EC = new PropertySet();

    public static final Bundle bundle = KfwBundle.getBundle();

    /**
     * These localized labels are the values of _EC2Cond and the keys of _Cond2EC, so the two maps
     * stay inverse only while these bundle strings are distinct.
     */
    private static final String _COND_SUCCESS = bundle.getString("WORKFLOW_COND_SUCCESS");
    private static final String _COND_ERROR   = bundle.getString("WORKFLOW_CONDITIONAL_ERROR");

    // instance-specific data
    private PropertyElement _activityRules;   // used to store the rules defining this node

    static {
        // Trace unit shared by all instances; the constructor and getDefFromProperties open their
        // trace entries on it.
        unit = new Unit("WebServicesActivityNode", "candle.fw.pres.dialogs.workflow", "1.4");
        _EC2Cond.putProperty("*SUCCESS", _COND_SUCCESS);
        _EC2Cond.putProperty("*FAILURE", _COND_ERROR  );

        _Cond2EC.putProperty(_COND_SUCCESS, "*SUCCESS");
        _Cond2EC.putProperty(_COND_ERROR,   "*FAILURE");
    }

    // constructor
    public WebServicesActivityNode(String name, PropertySet nodeDef, PropertyElement foundRules)
      throws InstantiationException {
        super(name, nodeDef);
        final Function entry = unit.entry(entryOf.Public, "WebServicesActivityNode<init>");
        // When both arguments are null, no rules, icons or name are set. Otherwise rules come from
        // foundRules, or are looked up by the activity type in nodeDef.
        if ( nodeDef != null || foundRules != null ) {

            if ( foundRules == null ) {
                // nodeDef is non-null here because foundRules is null and the guard above needs
                // one of them to be non-null.
                String activityType = (String) nodeDef.getProperty("16956");
                foundRules = WorkflowEditorDialog.getRulesForActivity(activityType);
                if( foundRules == null ) {
                    String errMsg = "Error: can't find rules for Web Service activity type <" + activityType + ">";
                    if ( entry.isTracing(classOf.Error) )
                    entry.print(errMsg);

                    // Construction fails when no rules match the activity type; the message is
                    // traced only if error tracing is on.
                    throw new InstantiationException(errMsg);
                }
            }

            _activityRules = foundRules;

            // Icons are taken from the rules before the name; the name defaults to the rules
            // element's name when the rules set has no client activity name.
            _setIconsFromRules(_activityRules);

            // set the name
            setProperty("name",
                    (String)((PropertySet)_activityRules.getValue()).getProperty("CNP_CLIENT_ACTIVITY_NAME", _activityRules.getName()));
        }
        entry.exit();
    }

    // Various getters
    public String getActInfo()   { return (String) getProperty("16950");   }
    public String getActInfo2()  { return (String) getProperty("16958");  }
    public String getCmd()       { return (String) getProperty("16954");       }
    public String getAutosOpt()  { return (String) getProperty("16957");  }
    public String getAttributes(){ return (String) getProperty("16952");}

    public String getTag() {
        // Needs _activityRules to be set. For example, a base tag "X" and rules named "Y" give
        // "X.Y".
        return super.getTag() + '.' + _activityRules.getName();
    }

    /**
     * Prototype-safe methods for setting values on this node.  If the prompter
     * parameter is null, this method will consider that to be the prototype
     * creation case, and the value is set directly instead of through the
     * model's undoable change operation.
     *
     * @param newInfo the new value for the selected property.
     * @param prompter a WorkflowPolicyModel on which the appropriate model change
     *        operations will be invoked, or null if this is the prototype creation
     *        case.
     */

    private void _setActInfo(String newInfo, WorkflowPolicyModel prompter) {
        _setProperty("16950", newInfo, prompter);
    }

    private void _setActInfo2(String newInfo, WorkflowPolicyModel prompter) {
        _setProperty("16958", newInfo, prompter);
    }

    private void _setAutosOpt(String newInfo, WorkflowPolicyModel prompter) {
        _setProperty("16957", newInfo, prompter);
    }

    private void _setAttributes(String newInfo, WorkflowPolicyModel prompter) {
        _setProperty("16952", newInfo, prompter);
    }

    private void _setCmd(String newInfo, WorkflowPolicyModel prompter) {
        _setProperty("16954", newInfo, prompter);
    }

    private void _setProperty(String id, String newInfo, WorkflowPolicyModel prompter) {
        if ( prompter == null ) {
            setProperty(id, newInfo);
        }
        else {
            // Only a changed value becomes an undoable change, so confirming the same text again
            // adds nothing to the undo history.
            if( !((String)getProperty(id)).equals(newInfo) ) {
                prompter.setUndoableObjectProperty(this, id, newInfo);
            }
        }
    }

    public boolean promptForActivityParameters(WorkflowPolicyModel modelPrompter, boolean actuallyPrompt)
      throws Exception {
        boolean result = false;

        // The pool carries the current name, rules, icon and the five settings into the dialog
        // under the same keys that are read back below.
        PBasedPanelDataPool pagePool = new PBasedPanelDataPool();

        pagePool.setInitialValue("name", getProperty("name"));
        pagePool.setInitialValue("Rules", _activityRules);
        pagePool.setInitialValue("Icon", getProperty("Icon") );
        pagePool.setInitialValue("16950", getActInfo());
        pagePool.setInitialValue("16958", getActInfo2());
        pagePool.setInitialValue("16957", getAutosOpt());
        pagePool.setInitialValue("16952", getAttributes());
        pagePool.setInitialValue("16954", getCmd());

        // Whether the dialog allows editing follows the model's editable state.
        WorkflowEditorWebServicesDialog currentDialog = new WorkflowEditorWebServicesDialog(null, null, pagePool, modelPrompter.isEditable());

        currentDialog.setVisible(true);
        // Values are applied only when the dialog reports OK; on any other close the node is left
        // as it was and false is returned.
        if ( currentDialog.okPressed() ) {
            // The stored ActInfo is prefixed with the rules name. For example, rules "Y" and
            // dialog text "abc" give "_TYPE=Y;abc". When actuallyPrompt is false, a null prompter
            // is passed, so every value is written directly with no undo record.
            _setActInfo( "_TYPE=" + _activityRules.getName() + ";" + (String) pagePool.getCurrentValue("16950"), (actuallyPrompt ? modelPrompter : null) );
            _setActInfo2((String) pagePool.getCurrentValue("16958"), (actuallyPrompt ? modelPrompter : null));
            _setAutosOpt((String) pagePool.getCurrentValue("16957"), (actuallyPrompt ? modelPrompter : null));
            _setAttributes((String) pagePool.getCurrentValue("16952"), (actuallyPrompt ? modelPrompter : null));
            _setCmd((String) pagePool.getCurrentValue("16954"), (actuallyPrompt ? modelPrompter : null));

            // Undo adjusting is switched off only when the changes went through the model.
            if ( actuallyPrompt ) {
                modelPrompter.setUndoModelAdjusting(false);
            }

            result = true;
        }

        return result;
    }

    public String promptForLinkType(String existingType, boolean actuallyPrompt) throws Exception {
        boolean throwAway = false;
        // A null or empty type starts the prompt at the success label, and throwAway tells
        // _promptForLinkType that no type existed before.
        if ( existingType == null || existingType.length() < 1 ) {
            existingType = _COND_SUCCESS;
            throwAway = true;
        }

        // _Cond2EC is passed so the label the user picks can be turned into its definition key.
        return _promptForLinkType(existingType, _Cond2EC, actuallyPrompt, throwAway);
    }


    public String translateConditionFromDef(String defName) {
        // Returns null for any key other than the two loaded in the static block.
        return (String) _EC2Cond.getProperty(defName);
    }

    public String translateConditionToDef(String uiName) {
        // Returns null for any label other than the two condition labels.
        return (String) _Cond2EC.getProperty(uiName);
    }

   /**
    *   This method will reset the creation time properties of a prototype
    *   node.
    **/
    public void resetPrototypeDefaults() {
        // A null prompter writes each value directly, so resetting a prototype never touches the
        // undo history.
        _setActInfo("", null);
        _setActInfo2("", null);
        _setAutosOpt("", null);
        _setAttributes("", null);
        _setCmd("", null);
    }

    // sets the node properties from a node definition
    protected void _setPropertiesFromDef(PropertySet nodeDef) {

        // ACTINFO is required
        String property = (String) nodeDef.getProperty("16950");
        // Required values are checked in order, and each is set before the next is checked. A
        // missing later value therefore throws after the earlier ones are already stored.
        if ( property == null || property.length() == 0 ) {
            String errMsg = "Web Services ACTINFO parameter is missing";
            throw new InvalidParameterException(errMsg);
        }
        else {
            _setActInfo(property, null);
        }

        // ACTINFO2 is required
        property = (String) nodeDef.getProperty("16958");
        if (property == null || property.length() == 0) {
            String errMsg = "Web Services ACTINFO2 parameter is missing";
            throw new InvalidParameterException(errMsg);
        } else {
            _setActInfo2(property, null);
        }

        // AUTOSOPT is required
        property = (String) nodeDef.getProperty("16957");
        if ( property == null || property.length() == 0 ) {
            String errMsg = "Web Services AUTOSOPT parameter is missing";
            throw new InvalidParameterException(errMsg);
        }
        else {
            _setAutosOpt(property, null);
        }

       // CMD is required
        property = (String) nodeDef.getProperty("16954");
        if ( property == null || property.length() == 0 ) {
            String errMsg = "Web Services CMD parameter is missing";
            throw new InvalidParameterException(errMsg);
        }
        else {
            _setCmd(property, null);
        }

        // ATTRIBUTES is optional
        property = (String) nodeDef.getProperty("16952", "");
        // Attributes fall back to an empty string when the definition lacks them, so this step
        // never throws.
        _setAttributes(property, null);
    }

    // builds up the node definition from this node's properties
    public PropertySet getDefFromProperties() {
        Function entry = unit.entry(entryOf.Public, "getDefFromProperties()");
        // The base class builds the common definition, and this node then adds its type and five
        // settings.
        PropertySet thePS = super.getDefFromProperties();

        // The activity type is always written as the literal "SOAP", whatever type the node was
        // built from.
        thePS.putProperty("16956", "SOAP");
        thePS.putProperty("16950", getActInfo());
        thePS.putProperty("16958", getActInfo2());
        thePS.putProperty("16957", getAutosOpt());
        thePS.putProperty("16952", getAttributes());
        thePS.putProperty("16954", getCmd());

        // exitFunction closes the trace entry and returns thePS, so the trace records the result.
        return (PropertySet) entry.exitFunction(thePS);
    }

    // No required attribute groups
    public Array getRequiredAttrGroups() { return null;  }

    // WebServicesActivityNodes do not provide any attribute groups
    public Array getProvidedAttrGroups(String ignoreThis) { return new Array(); }

    // get the rules for the action

    public PropertyElement getRulesPE() { return _activityRules; }
}
