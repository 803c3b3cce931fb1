/*
 * Represents a workflow activity that runs an emitter whose type is described by a rules element,
 * storing its parameters, operation mode and optional attribute list as node properties. The
 * constructor resolves the rules, looking them up by the type in property "16956" when none are
 * passed, marks the node disabled by its rules status, and labels it from an application bundle
 * when a label is found there. promptForActivityParameters refuses disabled nodes, fills the
 * emitter dialog and writes confirmed values back directly or undoably. _setPropertiesFromDef and
 * getDefFromProperties convert to and from the stored definition, and getRequiredAttrGroups parses
 * the attribute list into required groups.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.security.InvalidParameterException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

class EmitterActivityNode
  extends ActivityNodeBase
{
  static Unit unit = null;	// class attribute that identifies this file

  // Definitions for activity types:
  private PropertyElement _activityRules;

  /**
   * _EC2Cond maps definition codes to this activity's two link labels and _Cond2EC maps the labels
   * back; unlike the situation node these tables do not change with node state.
   */
  private static PropertySet _EC2Cond = new PropertySet(),
    _Cond2EC = new PropertySet();

  /**
   * Localized labels that also serve as keys in _Cond2EC.
   */
  private final static String
    _COND_SUCCESS = WorkflowPolicyModel.bundle.getString("WORKFLOW_CONDITIONAL_DATA_EMITTED"),
    _COND_ERROR = WorkflowPolicyModel.bundle.getString("WORKFLOW_CONDITIONAL_ERROR");

/**
 * A node built with both properties and rules null skips all setup below and is left without
 * rules, name or NeedsAttrList.
 */
public EmitterActivityNode (String tag, PropertySet properties, PropertyElement rules) throws InstantiationException
{
  super(tag, properties);

  Function function = unit.entry(entryOf.Public,"EmitterActivityNode<init>");

  if ( properties != null || rules != null ) {
    if (rules == null) {
      // Without explicit rules the emitter type comes from property "16956", the same key
      // getDefFromProperties writes, and an unknown type throws InstantiationException after
      // tracing.
      String emitterType = (String) properties.getProperty ("16956");
      rules = WorkflowEditorDialog.getRulesForActivity (emitterType);
      if (rules == null) {
	String errString = "Error: can't find rules for Emitter type <"+
	                          emitterType+">";
        if (function.isTracing(classOf.Error)) {
          function.print(errString);
        }
        throw new InstantiationException(errString);
      }
    }
    _activityRules = rules;
    _setIconsFromRules (_activityRules);
    PropertySet rulesSet = (PropertySet)_activityRules.getValue();
    // The value "16982" in rules property "16980" appends "disabled" to the CSS class, which
    // promptForActivityParameters checks before opening the dialog.
    String stat = (String)rulesSet.getProperty("16980","");
    if(stat.equals("16982")){
      setProperty("CSSclass", (String)getProperty("CSSclass")+" "+"disabled");
    }

    // The rules name is the fallback label; the block below replaces it only with a bundle string
    // found for the first affinity's application ID, and any exception there is traced and ignored
    // so the node keeps the rules name.
    String emitterName = _activityRules.getName();
    // Get bundle string associated with emitter type if available:
    try{
      PropertySet props = (PropertySet)_activityRules.getValue();
      Array affinities = (Array)props.getProperty("16971");
      PropertySet affinityAndTags = (PropertySet)affinities.at(0);
      String affinity = (String)affinityAndTags.getProperty("16977");

      // Set the bundle context:
      Affinity aff = new Affinity(affinity);
      String appId = aff.getApplicationId();
      appId = appId.toLowerCase();
      if(appId != null){
        BundleManager.loadApplicationBundle( appId);
        String rulesName = _activityRules.getName();  // Desired activity label
        // Try to retrieve the desired property:
        String label = BundleManager.getString("doc" +appId + 
                                               ":ACTIVITY." + rulesName);
        if(label != null && label.length() > 0 && !label.endsWith(":ACTIVITY." + rulesName)){ // the id comes back when no bundle has it
          emitterName = label;
        }else{
          if (function.isTracing(classOf.Error)) {
            function.print("Unable to resolve emitter label from bundle.  appId: "+
                         appId+" emitter: "+rulesName);
          }
        }
      }else{
        if (function.isTracing(classOf.Error)) {
          function.print("Unable to find appId for emitter type: "+ emitterName);
        }
      }
    } catch (Exception e) {
      if (function.isTracing(classOf.Error)) {
        function.print("Error getting bundle label for emitter name: " +
                   emitterName);
        function.print(e,true);
      }
    }

    setProperty("name", emitterName);
    // NeedsAttrList is derived from the rules once here and read later by the prompt and
    // getRequiredAttrGroups, which expect it to be set.
    setProperty("NeedsAttrList", new Boolean(WorkflowEditorEmitterPanelHandler.needsAttrList(rulesSet)));
  }
  function.exit();
}

public String getEmitterParms ()
{
  return (String) getProperty ("Parms");
}

public String getEmitterOpMode ()
{
  return (String) getProperty ("OpMode");
}

public String getEmitterAttributes ()
{
  return (String) getProperty ("Attributes");
}

/**
 * Appends the rules name after a dot, e.g. base tag "EMIT" and rules "X" give "EMIT.X".
 */
public String getTag ()
{
  return super.getTag()+'.'+_activityRules.getName();
}

/**
 * Sets directly when model is null; otherwise records an undoable change only if the value differs
 * from the existing Parms, which must be non-null. The two setters below follow the same rule.
 */
private void _setEmitterParms (String parms, WorkflowPolicyModel model)
{
  if (model == null) 
    setProperty ("Parms", parms);
  else if (!((String) getProperty ("Parms")).equals (parms))
    model.setUndoableObjectProperty (this, "Parms", parms);
}

private void _setEmitterOpMode (String opMode, WorkflowPolicyModel model)
{
  if (model == null) 
    setProperty ("OpMode", opMode);
  else if (!((String) getProperty ("OpMode")).equals (opMode))
    model.setUndoableObjectProperty (this, "OpMode", opMode);
}

private void _setEmitterAttributes (String atts, WorkflowPolicyModel model)
{
  if (model == null) 
    setProperty ("Attributes", atts);
  else if (!((String) getProperty ("Attributes")).equals (atts))
    model.setUndoableObjectProperty(this, "Attributes", atts);
}

/**
 * Splits the CSS class on whitespace and, if any token is "disabled", shows a message and throws,
 * so the dialog never opens for such a node.
 */
public boolean promptForActivityParameters(WorkflowPolicyModel model, boolean isActual) throws Exception
{
  boolean result = false;

  // check if the emitter products are installed:
  StringTokenizer st = new StringTokenizer((String)getProperty("CSSclass"));
  while(st.hasMoreTokens()){
    String token = st.nextToken();
    if(token.equals("disabled")){
      JOptionPane.showMessageDialog (null,
                   FixMessageFormat.format ( 
                          WorkflowPolicyModel.msgBundle.getString("WORKFLOW_PRODUCT_NOT_IMSTALLED"),
                         new String[] { _activityRules.getName() } ),
                   WorkflowPolicyModel.bundle.getString("WORKFLOW_PRODUCT_NOT_INSTALLED"),
				     JOptionPane.INFORMATION_MESSAGE);
      throw new Exception("Product Not Installed");
    }
  }
  
  PBasedPanelDataPool data = new PBasedPanelDataPool ();
  boolean hasInputs = ((Boolean)getProperty("NeedsAttrList")).booleanValue();

  // Emitters needing attributes require at least one attribute group from the model; with none the
  // user is told and an exception is thrown before any dialog appears.
  if (hasInputs) {
    // populate all of the attribute lists from existing connectors:
    Array allAttrs = model.getAttrGroupsFromModel();
    if (allAttrs == null || allAttrs.size() < 1) {
      JOptionPane.showMessageDialog (null,
                 FixMessageFormat.format ( 
                         WorkflowPolicyModel.msgBundle.getString("WORKFLOW_EMITTER_REQUIRES"),
                         new String[] { _activityRules.getName() } ),
                   WorkflowPolicyModel.bundle.getString("WORKFLOW_ACTIVITY_DEF_ERROR"),
				     JOptionPane.ERROR_MESSAGE);
      throw new Exception ("No attribute groups for emitter");
    }
    data.setInitialValue ("Attributes", getProperty ("Attributes"));
    data.setInitialValue ("AttrGroups", allAttrs);
  }
  data.setInitialValue ("Type", _activityRules.getName());
  data.setInitialValue ("Rules", _activityRules.getValue());
  data.setInitialValue ("Icon", getProperty ("Icon"));
  data.setInitialValue ("Parms", getProperty ("Parms"));
  data.setInitialValue ("OpMode", getProperty ("OpMode"));


  WorkflowEditorEmitterDialog d = new WorkflowEditorEmitterDialog (null, null, data, model.isEditable());
  d.setVisible(true);

  // Attributes are written only when the dialog was given attribute groups, so an emitter without
  // inputs keeps its stored Attributes.
  if (d.okPressed()) {
    _setEmitterParms ((String) data.getCurrentValue ("Parms"), isActual ? model : null);
    _setEmitterOpMode ((String) data.getCurrentValue ("OpMode"), isActual ? model : null);
    if (hasInputs)
      _setEmitterAttributes ((String) data.getCurrentValue ("Attributes"), isActual ? model : null);
    if (isActual) model.setUndoModelAdjusting (false);
    result=true;
  }

  return result;
}

/**
 * An empty currentType defaults to the data-emitted label and is flagged as default; the choices
 * come from _Cond2EC.
 */
public String promptForLinkType (String currentType, boolean showDialog) throws Exception
{
  boolean defaultType = false;

  if (currentType==null || currentType.length() < 1) {
    currentType = _COND_SUCCESS;
    defaultType = true;
  }

  return _promptForLinkType (currentType, _Cond2EC, showDialog, defaultType);
}

/**
 * Fills both condition tables once per class; *SUCCESS and *ALWAYS share one label, and *PROBLEM,
 * *FAILURE and *OTHERS share the error label.
 */
static 
{
  unit = new Unit ("EmitterActivityNode", 
  "candle.fw.pres.dialogs.workflow",
   "1.4");
  _EC2Cond.putProperty ("*SUCCESS",      _COND_SUCCESS);
  _EC2Cond.putProperty ("*ALWAYS",       _COND_SUCCESS);
  _EC2Cond.putProperty ("*PROBLEM",      _COND_ERROR);
  _EC2Cond.putProperty ("*FAILURE",      _COND_ERROR);
  _EC2Cond.putProperty ("*OTHERS",       _COND_ERROR);

  _Cond2EC.putProperty(_COND_SUCCESS,  "*SUCCESS");
  _Cond2EC.putProperty(_COND_ERROR, "*OTHERS");
}

/**
 * Resets the three stored values to empty strings directly, leaving rules, name and NeedsAttrList
 * as they are.
 */
public void resetPrototypeDefaults ()
{
  _setEmitterParms ("", null);
  _setEmitterOpMode ("", null);
  _setEmitterAttributes ("", null);
}

  /**
   * Parameters in "16950" and operation mode in "16957" are required and checked in that order, so
   * missing parameters throw before the mode is read; attributes in "16952" default to an empty
   * string.
   */
  protected void _setPropertiesFromDef (PropertySet def)
  {
    String emitterParms = (String)def.getProperty("16950");
    if (emitterParms == null || emitterParms.length() == 0){
      throw new InvalidParameterException ("Emitter parameters are missing");
    }
    _setEmitterParms (emitterParms, null);

    String emitterOpMode = (String)def.getProperty("16957");
    if (emitterOpMode == null || emitterOpMode.length() == 0) {
      throw new InvalidParameterException ("Emitter operation mode is missing");
    }
    _setEmitterOpMode (emitterOpMode, null);
    _setEmitterAttributes ((String) def.getProperty ("16952", ""), null);
  }

  public String translateConditionFromDef(String condition){
    return (String)_EC2Cond.getProperty( condition);
  }

  public String translateConditionToDef(String condition) {
    return (String)_Cond2EC.getProperty(condition);
  }

  /**
   * Writes the keys _setPropertiesFromDef reads, plus the rules name in "16956" so the constructor
   * can find the rules again.
   */
  public PropertySet getDefFromProperties() {
    Function function = unit.entry(entryOf.Public,"getDefFromProperties()");
    PropertySet ps = super.getDefFromProperties();
    ps.putProperty("16956", _activityRules.getName());
    ps.putProperty("16950", getEmitterParms());
    ps.putProperty("16957", getEmitterOpMode());
    ps.putProperty("16952", getEmitterAttributes());
    return (PropertySet) function.exitFunction(ps);
  }

  public PropertyElement 
  getRulesPE() {
    return _activityRules;
  }

  /**
   * Returns null when NeedsAttrList is false; otherwise each "group.attribute" token of the
   * attribute list, separated by ';' or blanks, adds a RequiredGroup unless an equal one is
   * already in the list.
   */
  public Array getRequiredAttrGroups ()
  {
    Function function = unit.entry(entryOf.Public,
                                             "getRequiredAttrGroups()");
    Array obtainedGroups = null;
    if (((Boolean)getProperty("NeedsAttrList")).booleanValue()) {
      // if it's an emitter that needs attrList, get the list of values and add them to the obtained Array:
      obtainedGroups = new Array();
      String symbolicList = getEmitterAttributes();
      StringTokenizer tokenizedAttrs = 
        new StringTokenizer (symbolicList, "; ");
    
      while (tokenizedAttrs.hasMoreTokens()) {
	String thisToken = tokenizedAttrs.nextToken();
	int dot = thisToken.indexOf('.');
	// A token needs a dot that is neither first nor last, e.g. ".a" and "G." are skipped.
	if (dot > 0 && dot+1 < thisToken.length()) {
	  String attrName = thisToken.substring(dot+1,thisToken.length());
	  String groupName = thisToken.substring(0,dot);

	  RequiredGroup candidate = new RequiredGroup(null, groupName);
          
	  if (!obtainedGroups.contains(candidate)) {
            // Keep only the leading run of valid attribute name characters:
            String lower = attrName.toLowerCase();
            String validChars =
              "abcdefghijklmnopqrstuvwxyz0123456789_/-%";
            int i;
            for (i = 0; 
                 i < attrName.length() && validChars.indexOf(lower.charAt(i)) >= 0;
                 i++ ); // loop to the first invalid character
            if (i > 0) {
              // Now we have the substring that _is_ a valid attrName by itself:
              String realAttrName = attrName.substring(0, i);
	      try {
		// When the attribute is found, its "-16002" property becomes the group's table; any
		// exception is swallowed and the group is kept without a table.
		Attribute attr = Attribute.getAttribute(null, groupName, realAttrName );
		if (attr != null)  {
		  candidate.table (attr.getProperty("-16002").toString());
		  if (function.isTracing(classOf.Detail)) 
		    function.print("Activity <" + getTag() + ":" + getID() +
                                   "> requires attribute group <" + 
				   groupName + "> (table <" + candidate.table() +
				   ">)>");
		}
	
	      } catch (Exception ex) { }
   
            }
            obtainedGroups.add(candidate);
          }
	}
      }
    }
    return (Array) function.exitFunction(obtainedGroups);
  }


}
