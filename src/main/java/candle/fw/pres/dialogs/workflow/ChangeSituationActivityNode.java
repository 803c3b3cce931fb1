/*
 * Represents a workflow activity that starts or stops a situation. It holds the situation name and
 * an action code as node properties, where *ACTIVE means start and any other value is treated as
 * stop, and derives the shown label from both. promptForActivityParameters fills a dialog from
 * those properties and writes the confirmed values back, either directly or through the model's
 * undoable setters, and retranslates the conditions on outgoing links when the action changes.
 * Static tables map between the condition labels shown on links and the codes *SUCCESS, *ALWAYS,
 * *PROBLEM, *FAILURE and *OTHERS used in the stored definition, which _setPropertiesFromDef and
 * getDefFromProperties read and write.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;

import ilog.views.sdm.model.IlvDefaultSDMLink;

import java.security.InvalidParameterException;
import java.util.Enumeration;

class ChangeSituationActivityNode
  extends SituationActivityNodeBase
{
  static final public String copyright = FW_Globals.IBMCopyright;
  static Unit unit = null;	// class attribute that identifies this file
 
  /**
   * Maps definition codes to link condition labels; *SUCCESS and *ALWAYS hold "?" until
   * translateConditionFromDef rewrites them for the current action, and because the table is
   * static that rewrite is shared by every instance.
   */
  static PropertySet EC2Cond  = new PropertySet();
  /**
   * Maps both the started and the stopped label to *SUCCESS and the error label to *OTHERS, so it
   * can turn a link condition back into a code whichever action the link was created under.
   */
  static PropertySet Cond2EC  = new PropertySet();

  /**
   * Per-action reverse tables: each holds only the success label matching its action plus the
   * error label, so promptForLinkType and translateConditionToDef work only with conditions valid
   * for the node's current action.
   */
  static PropertySet Cond2ECStart = new PropertySet();
  static PropertySet Cond2ECStop  = new PropertySet();

static final String ACTIVE = "*ACTIVE";
static final String INACTIVE = "*INACTIVE";
public final static Bundle bundle = KfwBundle.getBundle();
/**
 * Localized labels read once at class load; the COND_ strings also serve as keys in the static
 * condition tables.
 */
static final String
  OPT_START_SITUATION   = bundle.getString("WORKFLOW_OPT_START_SITUATION"),
  OPT_STOP_SITUATION    = bundle.getString("WORKFLOW_OPT_STOP_SITUATION"),
  COND_SITUATION_STARTED  = bundle.getString("WORKFLOW_COND_SITUATION_STARTED"),
  COND_SITUATION_STOPPED  = bundle.getString("WORKFLOW_COND_SITUATION_STOPPED"),
  COND_ERROR            = bundle.getString("WORKFLOW_CONDITIONAL_ERROR");

  // Definitions for activity types:
  static PropertyElement _activityRules = null;

  /**
   * Shown form of the situation, set by _setSituationName; while it is null,
   * getSituationDisplayName falls back to the stored SituationName.
   */
  private String
    situationDisplayName = null;

public ChangeSituationActivityNode (String tag, PropertySet properties, PropertyElement rules)
{
  super (tag, properties);

  // The rules are kept in a static field, so only the first constructed node's rules are stored
  // and later rules arguments are not used; every instance reads its icons and getRulesPE result
  // from that one element.
  if (_activityRules == null) _activityRules = rules;
  _setIconsFromRules (_activityRules);
}

public String getSituationName ()
{
  return (String) getProperty ("SituationName");
}

public String getSituationDisplayName ()
{
  return situationDisplayName != null ? situationDisplayName : getSituationName();
}

public String getAction ()
{
  return (String) getProperty ("Action");
}

// set situation name; if model is non-null then do it using undoable replaceProperty logic
private void _setSituationName (String situation, WorkflowPolicyModel model)
{
  // The stored name and the shown name start equal to the argument; with long names disabled they
  // stay that way, e.g. "X" gives name "X" and display "X".
  String situationName = situation;
  situationDisplayName = situation;
  // With long names enabled the argument may be a display name: SituationHelper maps it to the
  // stored name when it knows one, the display name is looked up from that name, and if empty it
  // falls back to property "-1022" of the situation definition.
  if (SituationHelper.isSituationLongNameEnabled) {
    if (situation != null && situation.length() > 0)  {
      String message = SituationHelper.getSituationName(situation);
      if (message != null) {
	situationName = message;
      }
      situationDisplayName = SituationHelper.getSituationDisplayName(situationName);
      if(situationDisplayName == null || situationDisplayName.length() == 0){
	PBased situationObj = SituationHelper.GetSituationDefinition(situationName);
	if(situationObj!=null){
	  situationDisplayName = (String)situationObj.getProperty("-1022");
	}
      }
    }
  }

  // Without a model the property is set directly, as during reset or loading from a definition;
  // with one, an undoable change is recorded only when the value differs from the existing
  // SituationName, which must be non-null.
  if (model == null)
    setProperty ("SituationName", situationName);
  else  if (!((String) getProperty ("SituationName")).equals (situationName))
    model.setUndoableObjectProperty (this, "SituationName", situationName);
}

// set situation action; if model is non-null then do it using undoable replaceProperty logic
private void _setAction (String action, WorkflowPolicyModel model)
{
  // Same direct-versus-undoable rule as for the situation name; an equal value records no undo
  // step.
  if (model == null) 
    setProperty ("Action", action);
  else if (!((String) getProperty ("Action")).equals (action))
    model.setUndoableObjectProperty (this, "Action", action);
}

// update label based on current situation name and action
private void _setLabel (WorkflowPolicyModel model)
{
  // Reads the stored action and display name, so it must run after _setSituationName and
  // _setAction; an empty action or name gives label KFWwf022aj, *ACTIVE gives KFWwf022as and any
  // other action KFWwf022at, the last two with the display name inserted.
  String newLabel, action = getAction(), situationName = getSituationDisplayName();
  if (action == null || action.length() == 0 || 
      situationName == null || situationName.length() == 0)
    newLabel = bundle.getString ("KFWwf022aj");
  else if (action.equals(ACTIVE))
    newLabel = bundle.getString ("KFWwf022as", situationName);
  else 
    newLabel = bundle.getString ("KFWwf022at", situationName);
  if (model == null) 
    setProperty ("name", newLabel);
  else if (!((String) getProperty ("name")).equals (newLabel))
    model.setUndoableObjectProperty (this, "name", newLabel);
}

/**
 * isActual chooses whether edits go through the model's undoable setters or straight onto the
 * node; the model must be non-null either way because isEditable is called on it. Returns true
 * only when the dialog is confirmed.
 */
public boolean promptForActivityParameters(WorkflowPolicyModel model, boolean isActual) throws Exception
{
  boolean result = false;
  
  PBasedPanelDataPool data = new PBasedPanelDataPool ();
  data.setInitialValue ("SituationName", getSituationName ());
  data.setInitialValue ("Action", getAction ());

  Object situationsList = null;
  // With long names enabled the dialog list is the helper's display names copied into a jgl Array;
  // otherwise, or when the helper returns null, the list is requested from the server with
  // property "-2007" set to an Array holding the one entry "-1022".
  if (SituationHelper.isSituationLongNameEnabled) {
    OrderedSet list = SituationHelper.getSituationDisplayNames();
    if (list != null) {
      Array newSituationsList = new Array();
      for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
	String name = (String)e.nextElement();
	newSituationsList.pushBack(name);
      }
      situationsList = newSituationsList;
    }
  }
  if (situationsList == null) { // fall back to requesting the situation list
    final int numRequestedProperties = 1;
    final PropertySet properties = new PropertySet (numRequestedProperties);
    properties.putProperty ("-2007", new Array(numRequestedProperties, "-1022"));
    situationsList = WorkflowEditor.makeRequest ("SITUATION", 0, "", properties);
  }

  data.setInitialValue("SituationList", situationsList);

  WorkflowEditorChangeSituationDialog d = new WorkflowEditorChangeSituationDialog (null, null, data, model.isEditable());
  d.setVisible(true);

  // The old action is read before _setAction so a change of action can still be detected
  // afterwards.
  if (d.okPressed()) { 
    _setSituationName ((String) data.getCurrentValue ("SituationName"), isActual ? model : null);
    String oldAction = getAction();
    String newAction = (String)data.getCurrentValue("Action");
    _setAction (newAction, isActual ? model : null);
    _setLabel (isActual ? model : null);

    // Links are updated only when a previously set action changes: each link whose source node has
    // this node's ID gets its condition mapped back to a code through Cond2EC and forward again
    // for the new action, e.g. a started link becomes *SUCCESS and then the stopped label once the
    // action is no longer *ACTIVE.
    if (oldAction != null && oldAction.length() > 0 && !oldAction.equals (newAction)) {  // need to change all of the connections
      for (Enumeration outgoing = model.getObjects (); outgoing.hasMoreElements (); ) {
	Object o = outgoing.nextElement ();
	if (model.isLink (o) && 
	    (( ActivityNodeBase) (model.getFrom (o))).getID().equals (getID()))  {
	    IlvDefaultSDMLink link = (IlvDefaultSDMLink) o;
	    // Change all of the conditional links on this activity to the correct versions:
	    if (isActual) {
	      model.setUndoableObjectProperty (link, "condition", 
					       translateConditionFromDef ((String) Cond2EC.getProperty ((String) link.getProperty ("condition"))));
	    } else {
	      model.setObjectProperty (link, "condition",
				       translateConditionFromDef ((String) Cond2EC.getProperty ((String) link.getProperty ("condition"))));
	    }
	  }
      }
    }
    result= true;
    // Reached only on the actual path, after every undoable edit above including the link
    // conditions.
    if (isActual)  model.setUndoModelAdjusting (false);
  }

  return result;
}

/**
 * The action must be non-null. An empty currentType defaults to the success label for the action
 * and is flagged as default, and the table passed on limits the choices to conditions valid for
 * that action.
 */
public String promptForLinkType (String currentType, boolean showDialog) throws Exception 
{
  boolean 
    isActionActive = getAction().equals (ACTIVE),
    defaultType = false;

  if (currentType==null || currentType.length() < 1) {
    currentType = (isActionActive ? COND_SITUATION_STARTED : COND_SITUATION_STOPPED);
    defaultType = true;
  }

  if (isActionActive) {
    return _promptForLinkType (currentType, Cond2ECStart, showDialog, defaultType);
  } else {
    return _promptForLinkType (currentType, Cond2ECStop, showDialog, defaultType);
  }
}

/**
 * Clears name and action to empty strings directly, which makes _setLabel choose the generic
 * label.
 */
public void resetPrototypeDefaults ()
{
  _setSituationName ("", null);
  _setAction("", null);
  _setLabel (null);
}

/**
 * Fills the condition tables once per class; the "?" entries in EC2Cond are replaced on each
 * translateConditionFromDef call.
 */
static
{
  unit = new Unit ("ChangeSituationActivityNode", "candle.fw.pres.dialogs.workflow", "1.6");
  EC2Cond.putProperty ("*SUCCESS",        "?");
  EC2Cond.putProperty ("*ALWAYS",         "?");
  EC2Cond.putProperty ("*PROBLEM",        COND_ERROR);
  EC2Cond.putProperty ("*FAILURE",        COND_ERROR);
  EC2Cond.putProperty ("*OTHERS",         COND_ERROR);

  Cond2ECStart.putProperty (COND_SITUATION_STARTED,   "*SUCCESS");
  Cond2ECStart.putProperty (COND_ERROR,     "*OTHERS");

  Cond2ECStop.putProperty (COND_SITUATION_STOPPED,   "*SUCCESS");
  Cond2ECStop.putProperty (COND_ERROR,     "*OTHERS");

  Cond2EC.putProperty (COND_SITUATION_STARTED,  "*SUCCESS");
  Cond2EC.putProperty (COND_SITUATION_STOPPED,  "*SUCCESS");
  Cond2EC.putProperty (COND_ERROR,    "*OTHERS");
}

  /**
   * Parses property "16950" as a situation name, a blank, then an action starting at the first '*'
   * after the blank and running to the end, e.g. "SIT_A *ACTIVE" gives name "SIT_A" and action
   * "*ACTIVE"; no blank, a leading blank or no '*' after the blank throws.
   */
  protected void _setPropertiesFromDef (PropertySet def)
  {
    String situationNameAndAction = (String)def.getProperty("16950");
    int blankBetweenPrefixAndName = situationNameAndAction.indexOf(' ');
    if (blankBetweenPrefixAndName < 1) {
      throw new InvalidParameterException ("Situation name is missing");
    }
    _setSituationName (situationNameAndAction.substring(0, blankBetweenPrefixAndName), null);
    int startMark = situationNameAndAction.indexOf('*', blankBetweenPrefixAndName);
    if (startMark < 1) {
      throw new InvalidParameterException ("Action type is missing");
    }
    _setAction(situationNameAndAction.substring(startMark), null);
    _setLabel (null);
  }

  /**
   * Inverse of _setPropertiesFromDef: name and action are joined by one blank in "16950", the
   * rules name goes into "16956" and the fixed value "*NO" into "16957".
   */
  public PropertySet getDefFromProperties() {
    Function function = unit.entry(entryOf.Public,"getDefFromProperties()");
    PropertySet ps = super.getDefFromProperties();
    ps.putProperty("16950", getSituationName() + " " + getAction());
    ps.putProperty("16956", _activityRules.getName());
    ps.putProperty("16957", "*NO");
    return (PropertySet) function.exitFunction(ps);
  }

  /**
   * Overwrites the shared *SUCCESS and *ALWAYS entries with the label for this node's current
   * action before the lookup, so the same code yields the started or the stopped label depending
   * on the action at call time.
   */
  public String translateConditionFromDef(String condition){
    if (getAction().equals(ACTIVE)) {
      EC2Cond.putProperty ("*SUCCESS",        COND_SITUATION_STARTED);
      EC2Cond.putProperty ("*ALWAYS",         COND_SITUATION_STARTED);
    } else {
      EC2Cond.putProperty ("*SUCCESS",        COND_SITUATION_STOPPED);
      EC2Cond.putProperty ("*ALWAYS",         COND_SITUATION_STOPPED);
    }
    return (String)EC2Cond.getProperty( condition);
  }

  /**
   * Chooses the table for the current action, so a label that belongs to the other action has no
   * entry in it.
   */
  public String translateConditionToDef(String condition) {
    if (getAction().equals(ACTIVE)) {
      return (String)Cond2ECStart.getProperty(condition);
    } else {
      return (String)Cond2ECStop.getProperty(condition);
    }
  }

  public PropertyElement 
  getRulesPE() {
    return _activityRules;
  }

}
