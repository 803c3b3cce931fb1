package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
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
import java.util.Hashtable;
import java.util.StringTokenizer;

//------------------------------------------------------------------------
/**
* <b>SystemCommandActivityNode</b> is a workflow activity that runs a system command.
* <br><br>
*  <br>
*/
//------------------------------------------------------------------------
class SystemCommandActivityNode extends ActivityNodeBase
{
  private static final String copyright = FW_Globals.IBMCopyright;

  public static final String ALPHA = "abcdefghijklmnopqrstuvwxyz";
  public static final String NUMERIC = "0123456789";
  public static final char UNDERSCORE = '_';
  private static final String SPECIAL = "/-%";
  public static final char ASTERISK = '*';
  public static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
  public static final String ALPHA_NUMERIC_UNDERSCORE = ALPHA + NUMERIC + UNDERSCORE;
  public static final String ALPHA_NUMERIC_SPECIAL = ALPHA + NUMERIC + UNDERSCORE + SPECIAL;

  static Unit unit = null;

  /**
   * The tables are not inverse mappings. Every code except "*SUCCESS" maps to the error condition,
   * which maps back only to "*OTHERS".
   */
  static PropertySet EC2Cond = new PropertySet();
  static PropertySet Cond2EC = new PropertySet();

  public static final Bundle bundle = KfwBundle.getBundle();

  static final String COND_ACTION_SUCCEEDED = bundle.getString("WORKFLOW_COND_ACTION_SUCCEEDED");
  static final String COND_ERROR = bundle.getString("WORKFLOW_CONDITIONAL_ERROR");
  static final String CONT_ON_FAILURE_KEYWORD = "CONT";
  static final String ITERATION_ACTIVITY_KEYWORD = "ITER";
  static final String EXEC_AT_ACTIVITY_KEYWORD = "EXEC";

  static PropertyElement _activityRules = null;
  private static Hashtable _CMSExtensions = new Hashtable();

  private boolean _targetedSyntaxUsed = false;

  public static boolean CONT_ON_FAILURE_SUPPORTED = false;
  public static VersionHandler CONT_ON_FAILURE_VERSION = null;
  public static boolean ITERATION_ACTIVITY_SUPPORTED = false;
  public static VersionHandler ITERATION_ACTIVITY_VERSION = null;

  static
  {
    unit = new Unit("SystemCommandActivityNode","candle.fw.pres.dialogs.workflow","1.4");

    EC2Cond.putProperty("*SUCCESS",  COND_ACTION_SUCCEEDED);
    EC2Cond.putProperty("*ALWAYS",   COND_ERROR);
    EC2Cond.putProperty("*PROBLEM",  COND_ERROR);
    EC2Cond.putProperty("*NOACT",    COND_ERROR);
    EC2Cond.putProperty("*FAILURE",  COND_ERROR);
    EC2Cond.putProperty("*OTHERS",   COND_ERROR);

    Cond2EC.putProperty(COND_ACTION_SUCCEEDED, "*SUCCESS");
    Cond2EC.putProperty(COND_ERROR, "*OTHERS");
  }

  //----------------------------------------------------------------------
  /**
  * constructor
  * <br><br>
  * @param name name for activity node
  * @param p    properties for activity node
  * @param pe   rules for activity node
  */
  //----------------------------------------------------------------------
  public SystemCommandActivityNode(String name, PropertySet p, PropertyElement pe)
  {
    // Only the first node ever built passes _CMSExtensions, presumably so the superclass fills it
    // once. Later nodes pass null and share the static rules.
    super(name, p, (_activityRules == null ? _CMSExtensions : null), pe);

    // The first node's rules become the rules for all instances, and later pe values are ignored
    // for icons.
    if (_activityRules == null)
    {
      _activityRules = pe;
    }

    _setIconsFromRules(_activityRules);
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves activity name for specified command
  * <br><br>
  */
  //----------------------------------------------------------------------
  private String _getName(String cmd)
  {
    String name;

    if (cmd == null || cmd.length() == 0)
    {
      name = bundle.getString("KFWwf022al");
    }
    else if (cmd.startsWith("message:"))
    {
      // Commands starting with "message:" use characters 8 to 19 in the label, the 12 characters
      // after the prefix. For a long command, only the first 12 characters are used.
      if (cmd.length() > 20)
      {
        name = bundle.getString("KFWwf022am", cmd.substring(8, 20));
      }
      else
      {
        name = bundle.getString("KFWwf022an", cmd);
      }
    }
    else
    {
      String prefix = "Take action: ";

      if (cmd.length() > 12)
      {
        name = bundle.getString("KFWwf022ao", cmd.substring(0, 12));
      }
      else
      {
        name = bundle.getString("KFWwf022ap", cmd);
      }
    }

    return name;
  }

  //----------------------------------------------------------------------
  /**
  * Sets the command (cmd) for this object
  * <br><br>
  */
  //----------------------------------------------------------------------
  private void _setCommand(String cmd, WorkflowPolicyModel model)
  {
    if (model == null)
    {
      setProperty("Command", cmd);
      // The display name is derived from the command and updated together with it, including in
      // the undo history.
      setProperty("name", _getName(cmd));
    }
    else if (!((String) getProperty("Command")).equals(cmd))
    {
      model.setUndoableObjectProperty(this, "Command", cmd);
      model.setUndoableObjectProperty(this, "name", _getName(cmd));
    }
  }

  //----------------------------------------------------------------------
  /**
  * Sets the AutosOpt for this object
  * <br><br>
  */
  //----------------------------------------------------------------------
  private void _setAutosOpt(String autosOpt, WorkflowPolicyModel model)
  {
    if (model == null)
    {
      setProperty("AutosOpt", autosOpt);
    }
    else if (!((String) getProperty("AutosOpt")).equals(autosOpt))
    {
      model.setUndoableObjectProperty(this, "AutosOpt", autosOpt);
    }
  }

  //----------------------------------------------------------------------
  /**
  * Sets the Destination for this object
  * <br><br>
  */
  //----------------------------------------------------------------------
  private void _setDestination(String dest, WorkflowPolicyModel model)
  {
    if (model == null)
    {
      setProperty("Destination", dest);
    }
    else if (!((String) getProperty("Destination")).equals(dest))
    {
      model.setUndoableObjectProperty(this, "Destination", dest);
    }
  }

  //----------------------------------------------------------------------
  /**
  * Sets the Continue on Failure option for this object
  * <br><br>
  */
  //----------------------------------------------------------------------
  private void _setContOnFailure(String contOnFailure, WorkflowPolicyModel model)
  {
    if (model == null)
    {
      setProperty("ContOnFailure", contOnFailure);
    }
    else if (!((String) getProperty("ContOnFailure")).equals(contOnFailure))
    {
      model.setUndoableObjectProperty(this, "ContOnFailure", contOnFailure);
    }
  }

  //----------------------------------------------------------------------
  /**
  * Sets the activity name for an iteration activity.
  * <br><br>
  */
  //----------------------------------------------------------------------
  private void _setIterationActivity(String iterActivity, WorkflowPolicyModel model)
  {
    // If the property was never set and the new value is null, nothing is written, so an
    // unsupported option stays absent rather than being stored as null.
    String oldIterActivity = (String)getProperty("IterationActivity");
    // Only set the parameter if there is an old or new activity
    if (oldIterActivity != null || iterActivity != null)
    {
      if (model == null)
      {
        setProperty("IterationActivity", iterActivity);
      }
      else if (oldIterActivity == null || iterActivity == null || !oldIterActivity.equals(iterActivity))
      {
        model.setUndoableObjectProperty(this, "IterationActivity", iterActivity);
      }
    }
  }

  //----------------------------------------------------------------------
  /**
  * Sets the activity name for the activity in which to run this activity.
  * <br><br>
  */
  //----------------------------------------------------------------------
  private void _setExecAtActivity(String execAt, WorkflowPolicyModel model)
  {
    String oldExecAt = (String)getProperty("ExecuteAt");
    if (oldExecAt != null || execAt != null)
    {
      if (model == null)
      {
        setProperty("ExecuteAt", execAt);
      }
      else if (oldExecAt == null || execAt == null || !oldExecAt.equals(execAt))
      {
        model.setUndoableObjectProperty(this, "ExecuteAt", execAt);
      }
    }
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves command
  * <br><br>
  */
  //----------------------------------------------------------------------
  private String _getCommand()
  {
    String s = (String) getProperty("Command");
    if (s == null) s = "";
    return s;
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves automatic start option
  * <br><br>
  */
  //----------------------------------------------------------------------
  private String _getAutosOpt()
  {
    String s = (String) getProperty("AutosOpt");
    if (s == null) s = "";
    return s;
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves destination
  * <br><br>
  */
  //----------------------------------------------------------------------
  private String _getDestination()
  {
    String s = (String) getProperty("Destination");
    if (s == null) s = "";
    return s;
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves continue on failure.
  * <br><br>
  */
  //----------------------------------------------------------------------
  private String _getContOnFailure()
  {
    String s = (String) getProperty("ContOnFailure");
    if (s == null) s = "";
    return s;
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves iteration activity.
  * <br><br>
  */
  //----------------------------------------------------------------------
  private String _getIterationActivity()
  {
    String s = (String) getProperty("IterationActivity");
    if (s == null) s = "";
    return s;
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves the activity for running the activity.
  * <br><br>
  */
  //----------------------------------------------------------------------
  private String _getExecAtActivity()
  {
    String s = (String) getProperty("ExecuteAt");
    if (s == null) s = "";
    return s;
  }

  //----------------------------------------------------------------------
  /**
  * Prompts the user for new parameters for this activity
  * <br><br>
  */
  //----------------------------------------------------------------------
  public boolean promptForActivityParameters(WorkflowPolicyModel model, boolean markUndoable) throws Exception
  {
    boolean rc = false;
    PBasedPanelDataPool dataPool = new PBasedPanelDataPool();
    dataPool.setInitialValue("Command",    _getCommand());
    dataPool.setInitialValue("AutosOpt",   _getAutosOpt());
    dataPool.setInitialValue("Destination",_getDestination());
    dataPool.setInitialValue("ContOnFailure",_getContOnFailure());
    dataPool.setInitialValue("IterationActivity",_getIterationActivity());
    dataPool.setInitialValue("ExecuteAt",_getExecAtActivity());
    dataPool.setInitialValue("ActivityList", model.getProviderList());
    dataPool.setInitialValue("AttrGroups", model.getAttrGroupsFromModel());

    // Provide the destination list panel with a CMS list request.
    PBased req = (PBased) WorkflowEditor.makeRequest("MANAGEDSYSTEMS", 0, "-16601", null);
    dataPool.setInitialValue("DestinationList", req);

    WorkflowEditorActionDialog dlg = new WorkflowEditorActionDialog(null, null, dataPool, model.isEditable());
    dlg.setVisible(true);
    if (dlg.okPressed())
    {
      // Passing a null model writes directly with no undo entry. Each setter records only the
      // fields that changed.
      _setCommand((String)dataPool.getCurrentValue("Command"), markUndoable ? model : null);
      _setAutosOpt((String)dataPool.getCurrentValue("AutosOpt"), markUndoable ? model : null);
      _setDestination((String)dataPool.getCurrentValue("Destination"), markUndoable ? model : null);
      _setContOnFailure((String)dataPool.getCurrentValue("ContOnFailure"), markUndoable ? model : null);
      _setIterationActivity((String)dataPool.getCurrentValue("IterationActivity"), markUndoable ? model : null);
      _setExecAtActivity((String)dataPool.getCurrentValue("ExecuteAt"), markUndoable ? model : null);

      // This closes the undo group the caller opened for this edit, but only when changes were
      // marked undoable.
      if (markUndoable) model.setUndoModelAdjusting(false);
      rc = true;
    }
    return rc;
  }

  //----------------------------------------------------------------------
  /**
  * Prompts the user for a link type.  This method performs condition
  * checking, and prompts the user.
  * <br><br>
  * @param linkType  Bring up the properties for this condition.
  * @param isParent  Whether or not to display a parent combo box entry.
  * @return The selected condition
  */
  //----------------------------------------------------------------------
  public String promptForLinkType(String linkType, boolean isParent) throws Exception
  {
    String retval;
    boolean dfltCond = false;

    // Default to "Action succeeded" link type.
    if (linkType == null || linkType.length() < 1)
    {
      linkType = COND_ACTION_SUCCEEDED;
      dfltCond = true;
    }

    retval = _promptForLinkType(linkType, Cond2EC, isParent, dfltCond);

    return retval;
  }

  //----------------------------------------------------------------------
  /**
  * Translates a conditional from a definite type to a type more suitable
  * to the user.  (This is the reverse of translateConditionToDef.)
  * @param defCondition The definite conditional (e.g., "*ALWAYS").
  * @return A more user-friendly condition string.
  */
  //----------------------------------------------------------------------
  public String translateConditionFromDef(String defCondition)
  {
    // Returns null for codes not in the table.
    return (String)EC2Cond.getProperty(defCondition);
  }

  //----------------------------------------------------------------------
  /**
  * Translates a conditional from a less specific (probably a user-friendly)
  * to a more specific type.  (This is the reverse of translateConditionFromDef.)
  * @param condition The user-friendly condition string.
  * @return The definite conditional (e.g., "*SUCCESS").
  */
  //----------------------------------------------------------------------
  public String translateConditionToDef(String condition)
  {
    return (String)Cond2EC.getProperty(condition);
  }

  //----------------------------------------------------------------------
  /**
  * Resets the properties of this activity to their prototype defaults.
  * <br><br>
  */
  //---------------------------------------------------------------------
  public void resetPrototypeDefaults()
  {
    // You must type in a command for this activity (mandatory)....
    _setCommand("", null);

    _setAutosOpt("", null);

    _setDestination("", null);

    // If "continue on failure" option is supported, default it to "Y".
    _setContOnFailure(CONT_ON_FAILURE_SUPPORTED ? "Y" : "OFF", null);

    // If iteration activity option is supported, blank out value as default.
    _setIterationActivity(ITERATION_ACTIVITY_SUPPORTED ? "" : null, null);
    // If iteration activity option is supported, blank out the exec activity
    _setExecAtActivity(ITERATION_ACTIVITY_SUPPORTED ? "" : null, null);
  }

  //---------------------------------------------------------------------
  /**
  * Sets the properties of this activity from the given workflow definition.
  * @param p    SystemCommandActivityNode def in workflow format
  * @return     void
  */
  //---------------------------------------------------------------------
  protected void _setPropertiesFromDef(PropertySet p)
  {
    // Command and AutosOpt must be non-empty; otherwise an InvalidParameterException stops parsing
    // before any later property is set.
    String cmd = (String) p.getProperty("16954");
    if (cmd != null && cmd.length() != 0)
    {
      _setCommand(cmd, null);
    }
    else
    {
      InvalidParameterException e = new InvalidParameterException("Command parameter is missing");
      throw e;
    }

    String autosOpt = (String) p.getProperty("16957");
    if (autosOpt != null && autosOpt.length() != 0)
    {
      _setAutosOpt(autosOpt, null);
    }
    else
    {
      InvalidParameterException e = new InvalidParameterException("Iteration mode parameter is missing");
      throw e;
    }

    // Calculate the actual destination, followed
    // by optional keyword type parameters, followed by the
    // optional parent activity.
    String dest = (String) p.getProperty("16950");

    // These are declared as String, but assigned to null or a blank
    // string for purposes of initializing.
    String cont;
    String iter;
    String exec;

    // If the continueOnFailure or iterationActivity options are not supported,
    // then we must make sure these parameters are blanked out when we
    // calculate the destination parameter.
    cont = (CONT_ON_FAILURE_SUPPORTED ? "N" : "OFF");
    iter = (ITERATION_ACTIVITY_SUPPORTED ? "" : null);
    exec = (ITERATION_ACTIVITY_SUPPORTED ? "" : null);

    StringTokenizer st;
    String str1, str2;
    if (dest != null && dest.length() > 0)
    {
      st = new StringTokenizer(dest);
      // The first whitespace-separated token is the real destination; the remaining tokens are
      // keywords or unknown parameters.
      dest = null;
      if (st.hasMoreTokens())
      {
        dest = st.nextToken();
        if (st.hasMoreTokens())
        {
          str2 = null;
          // Fish out optional parameters.
          while (st.hasMoreTokens())
          {
            str1 = st.nextToken();
            // At this point, only look for these keywords...
            // (they don't depend on each other)
            if (CONT_ON_FAILURE_SUPPORTED || ITERATION_ACTIVITY_SUPPORTED)
            {
              StringTokenizer kw = new StringTokenizer(str1, "=");
              if (kw.countTokens() == 2)
              {
                String keyword = new String(kw.nextToken());
                // Calculated the desired "continueOnFailure" option.
                if (CONT_ON_FAILURE_SUPPORTED && keyword.equalsIgnoreCase(CONT_ON_FAILURE_KEYWORD))
                {
                  String str3 = new String(kw.nextToken());
                  // Only "Y" in any case sets the option. Any other value leaves the default from
                  // above, "N" when supported.
                  cont = str3.equalsIgnoreCase("Y") ? "Y" : cont;
                  continue;
                }
                // Calculated the desired iteration activity.
                else if (ITERATION_ACTIVITY_SUPPORTED && keyword.equalsIgnoreCase(ITERATION_ACTIVITY_KEYWORD))
                {
                  iter = new String(kw.nextToken());
                  continue;
                }
                // Calculated the desired parent activity.
                else if (ITERATION_ACTIVITY_SUPPORTED && keyword.equalsIgnoreCase(EXEC_AT_ACTIVITY_KEYWORD))
                {
                  exec = new String(kw.nextToken());
                  continue;
                }
              }
            }
            // Not a recognized keyword parameter, so keep it for the destination string.
            if (str2 == null)
            {
              str2 = new String();
            }
            // Each unknown token keeps a leading space, so getDefFromProperties can append them
            // straight after the destination. For "SYS1 CONT=Y foo", the destination is "SYS1",
            // cont is "Y" and "16950" is " foo".
            str2 = str2.concat(" " + str1);
          }
          // If there are any unknown parameters, keep them (each with a
          // leading space) so they can be written back with the destination.
          if (str2 != null)
          {
            // This is stored under the raw definition key "16950", apart from "Destination", and
            // getDefFromProperties appends it back.
            setProperty("16950", str2);
          }
        }
      }
    }

    // A destination made only of whitespace tokenizes to nothing and leaves dest null, so it is
    // rejected here.
    if (dest != null && dest.length() != 0)
    {
      _setDestination(dest, null);
    }
    else
    {
      InvalidParameterException e = new InvalidParameterException("Destination parameter is missing");
      throw e;
    }

    _setContOnFailure(cont, null);
   _setIterationActivity(iter, null);
   _setExecAtActivity(exec, null);
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves a PropertySet holding this activity in workflow definition format
  * <br><br>
  * @return   A PropertySet holding this activity in workflow definition format
  */
  //----------------------------------------------------------------------
  public PropertySet getDefFromProperties()
  {
    Object ret = null;
    Function f1 =
        unit.entry(entryOf.Public,"getDefFromProperties()");

    PropertySet p = super.getDefFromProperties();

    // Save the activity rules name.
    p.putProperty("16956", _activityRules.getName());

    // Save the activity command string.
    p.putProperty("16954", _getCommand());

    String s = _getAutosOpt();
    // Save the iteration mode (autosopt option).
    p.putProperty("16957", s);
    // CONT and ITER are written only when AutosOpt is exactly "*YES", and EXEC only for
    // destination "*AUTOSLT". Values held under other settings are not saved.
    boolean specialAutosOpt = s.equals("*YES");

    // Unknown destination parameters kept when the definition was read.
    s = (String)this.getProperty("16950");
    // The destination is rebuilt from the stored destination plus keywords, then the unknown
    // parameters kept at read time, so the output can be parsed again by _setPropertiesFromDef.
    StringBuffer sb = new StringBuffer(_getDestination());

    // Write the special keywords only when appropriate.
    if (specialAutosOpt)
    {
      if (CONT_ON_FAILURE_SUPPORTED)
      {
        // Write the "continue on failure" keyword parameter.
        sb.append(" " + CONT_ON_FAILURE_KEYWORD + "=" + _getContOnFailure());
      }
      if (ITERATION_ACTIVITY_SUPPORTED)
      {
        // Only write the iteration activity name if it's not empty.
        if (_getIterationActivity().length() > 0)
        {
          sb.append(" " + ITERATION_ACTIVITY_KEYWORD + "=" + _getIterationActivity());
        }
      }
    }
    // Write an activity (if appropriate) for running the activity.
    if (ITERATION_ACTIVITY_SUPPORTED
        && _getDestination().equals("*AUTOSLT")
        && _getExecAtActivity().length() > 0)
    {
      sb.append(" " + EXEC_AT_ACTIVITY_KEYWORD + "=" + _getExecAtActivity());
    }

    // Add the old parms (if any) back to the destination property.
    if (s != null)
    {
      sb.append(s);
    }
    p.putProperty("16950", sb.toString());

    ret = p;
    return (PropertySet)f1.exitFunction(ret);
  }

  //---------------------------------------------------------------------
  /**
  * Retrieves attribute groups required by this activity's command
  * Attribute groups are always encoded in strings in the form of:
  * &attrgroup
  * Also syntax such as &{attrgroup}in_line_text
  * or &{attrgroup} can be used
  * @return array of "RequiredGroup" objects
  */
  //---------------------------------------------------------------------
  public Array getRequiredAttrGroups()
  {
    Object ret = null;
    Function f1 =
      unit.entry(entryOf.Public,"getRequiredAttrGroups()");

    Array grps = null;
    // The scan runs on a lower-cased copy, but names are cut from _getCommand(), so they keep
    // their original case; both strings have equal length, so positions match.
    String s = _getCommand().toLowerCase();
    // Reset on every scan so getActivityVersion reflects only the current command.
    _targetedSyntaxUsed = false;
    int i = 0;
    int sLen = s.length();

    // Scans every '&' in the lower-cased command; indexOf returns -1 when none remain, which ends
    // the loop. i is always one past the last scanned span.
    while (i < sLen && (i = s.indexOf('&', i)) > -1)
    {
      // Found an ampersand.
      i++; // move past ampersand.

      // Ignore ampersands at the end of the line.
      if (i >= sLen)
      {
        continue;
      }

      // Ignore ampersands that are not followed by
      // an alphabetic character or left bracket.
      if (ALPHA.indexOf(s.charAt(i)) < 0)
      {
        if (s.charAt(i) == '{')
        {
          i++;
          if (i >= sLen || ALPHA.indexOf(s.charAt(i)) < 0)
          {
            continue;
          }
        }
        else
        {
          continue;
        }
      }

      // True while an activity name (after a colon) is being parsed.
      boolean nesting = false;

      // True once a dot between attribute group and attribute is found.
      boolean nested = false;

      // True if found a nested EXEC activity (Targeted syntax).
      boolean targeted = false;
      // Position of the colon that ends the activity name.
      int actPos = -1;
      // Other chars that get special treatment.
      // See if we find any of them while traversing the string.
      char c;
      char dot = '.';
      char colon = ':';

      // We're now at the start of the attribute group.
      // Let's continue and locate the end of the attribute group.
      int j = i+1;
      // Inner scan: letters, digits and underscores extend the name; a colon may open or close an
      // activity name; a dot is accepted only as the separator before a table. Any other character
      // ends the scan.
      while(j < sLen)
      {
        if (ALPHA_NUMERIC_UNDERSCORE.indexOf(s.charAt(j)) > -1)
        {
          // Grab all valid non-punctuation attr group chars.
          // Do nothing right now.
          j++;
          continue;
        }
        else if (s.charAt(j) == colon)
        {
          // Are we already nesting?
          if (nesting)
          {
            // Turn off activity parsing.
            nesting = false;
          }
          // Perhaps this is the start of an activity name.
          else if (j + 1 < sLen)
          {
            // Is the next char alphabetic?
            c = s.charAt(j + 1);
            if (ALPHA.indexOf(c) > -1)
            {
              // Yes, so the attr group follows an activity name.
              nesting = true;
              // actPos records the colon; j then skips the colon and the first letter of the name,
              // which was already checked as alphabetic.
              actPos = j++;
              j++;
              continue;
            }
            // Special chars mark a targeted exec statement.
            else if (c == '/' || c == '_')
            {
              nesting = true;
              // Here j moves only past the colon, so the following '/' or '_' is left for the
              // break below, ending the scan with targeted set.
              actPos = j++;
              targeted = true;
            }
          }
        }
        // We found a dot.
        else if (s.charAt(j) == dot)
        {
          // Is the previous char alphanumeric?
          if (ALPHA_NUMERIC.indexOf(s.charAt(j - 1)) > -1)
          {
            // Is there enough room for another character?
            if (j + 1 < sLen)
            {
              // Is the next char an alphanumeric or special char?
              c = s.charAt(j + 1);
              if (ALPHA_NUMERIC_SPECIAL.indexOf(c) > -1)
              {
                // Yes, so we've just seen a nested attribute.
                nested = true;
              }
            }
          }
        }

        // Any other character ends the scan.
        break;
      }

      // Only "group.table" references (optionally preceded by "activity:") become required groups;
      // a bare "&grp" is ignored.
      if (nested)
      {
        String actName = null;
        // Check if an activity name precedes the attr group.
        if (nesting)
        {
          if (ITERATION_ACTIVITY_SUPPORTED)
          {
            // Now we know the activity.
            actName = _getCommand().substring(i, actPos);

            _targetedSyntaxUsed = true;

            // The attr group starts after the colon.
            i = actPos + 1;
          }
          else
          {
            // Targeted syntax isn't supported up to this level, so
            // let's rip out the nested activity name.
            _setCommand(_getCommand().substring(0, i) + _getCommand().substring(actPos + 1, _getCommand().length()), null);
            s = _getCommand().toLowerCase();
            sLen = s.length();
            // Now we need to decrement the activity name length from the attr group
            // ending position value.
            // Here we calculate the total length of the activity name and account for the
            // colon character.
            j = j - (actPos - i + 1);
          }
        } // end if

        String grpName = _getCommand().substring(i, j);
        RequiredGroup ag = new RequiredGroup(actName, grpName);

        // Make sure we haven't seen the same attr group already.
        if (grps == null || !grps.contains(ag))
        {
          // Scan for the table associated with attr group,
          // starting after the dot.
          i = ++j;
          while (j < sLen && ALPHA_NUMERIC_SPECIAL.indexOf(s.charAt(j)) >= 0)
          {
            j++;
          }

          // If no valid table follows, resume searching from here.
          if (j <= i)
          {
            continue;
          }

          // Found a table.
          String tn = _getCommand().substring(i, j);
          try
          {
            // The group is recorded only if the attribute lookup returns non-null; any exception
            // from the lookup is swallowed and the reference is skipped.
            Attribute attr = Attribute.getAttribute(null, grpName, tn);
            if (attr != null)
            {
              if (grps == null)
              {
                grps = new Array();
              }

              grps.add(ag);
              // The table name is taken from the attribute's "-16002" property, not from the text
              // in the command.
              ag.table(attr.getProperty("-16002").toString());

              // Debug stuff.
              if (f1.isTracing(classOf.Detail))
              {
                f1.print("Activity <" + getTag() + ":" + getID() + "> requires attribute group"
                         + " <" + grpName + ">"
                         + " (table <" + ag.table() + ">)"
                         + " from activity <" + actName + ">");
              }
            }
          }
          catch (Exception e)
          {
          }
        }
      }
      else if (targeted && ITERATION_ACTIVITY_SUPPORTED)
      {
        String actName = null;

        actName = _getCommand().substring(i, actPos);

        _targetedSyntaxUsed = true;

        RequiredGroup ag = new RequiredGroup(actName, null);
        // Make sure we haven't seen the same attr group already.
        if (grps == null || !grps.contains(ag))
        {
          if (grps == null)
          {
            grps = new Array();
          }
          grps.add(ag);
        }
      }

      // Now let's move past the characters we've just scanned.
      i = j + 1;
    }

    // Make sure we know the exec at activity for calculating another
    // icon link.
    if (ITERATION_ACTIVITY_SUPPORTED && _getExecAtActivity().length() > 0)
    {
      // Create an "all attributes" required group for our exec activity icon.
      RequiredGroup ag = new RequiredGroup(_getExecAtActivity(), ASTERISK + "");

      // Make sure we haven't seen the same attr group already.
      if (grps == null || !grps.contains(ag))
      {
        if (grps == null)
        {
          grps = new Array();
        }
        grps.add(ag);
      }
    }

    // Null when no reference was found, not an empty Array.
    ret = grps;
    return (Array)f1.exitFunction(ret);
  }

  //----------------------------------------------------------------------
  /**
  * Retrieves activity rules
  * <br><br>
  * @return Set of rules used for this activity
  */
  //----------------------------------------------------------------------
  public PropertyElement getRulesPE()
  {
    return _activityRules;
  }

  //----------------------------------------------------------------------
  /**
  * Searches through the global extensions for the workflow by activity
  * type and runs any code necessary for it.
  * <br><br>
  */
  //----------------------------------------------------------------------
  protected void _postProcessExtensions()
  {
    // The assignment is intended: the flag starts true if the extension key is present, and is
    // then cleared when there is no table or version, or when the version is newer than the CMS.
    if (CONT_ON_FAILURE_SUPPORTED = _CMSExtensions.containsKey(CONT_ON_FAILURE_KEYWORD))
    {
      Hashtable ht = (Hashtable)_CMSExtensions.get(CONT_ON_FAILURE_KEYWORD);
      if (ht != null)
      {
        CONT_ON_FAILURE_VERSION = (VersionHandler)ht.get("version");
        if (CONT_ON_FAILURE_VERSION == null
            || CONT_ON_FAILURE_VERSION.getVersionVR() > WorkflowEditorDialog.CMS_VERSION.getVersionVR())
        {
          // No version, or the extension is newer than the CMS.
          CONT_ON_FAILURE_SUPPORTED = false;
        }
      }
      else
      {
        CONT_ON_FAILURE_SUPPORTED = false;
      }
    }

    // Fall back to a default version.
    if (CONT_ON_FAILURE_VERSION == null)
    {
      CONT_ON_FAILURE_VERSION = new VersionHandler(null);
    }

    if (ITERATION_ACTIVITY_SUPPORTED = _CMSExtensions.containsKey(ITERATION_ACTIVITY_KEYWORD))
    {
      Hashtable ht = (Hashtable)_CMSExtensions.get(ITERATION_ACTIVITY_KEYWORD);
      if (ht != null)
      {
        ITERATION_ACTIVITY_VERSION = (VersionHandler)ht.get("version");
        // Iteration also needs the extension version to be no newer than the editor version, a
        // check the continue-on-failure option does not have.
        if (ITERATION_ACTIVITY_VERSION == null
            || ITERATION_ACTIVITY_VERSION.getVersionVR() > WorkflowEditorDialog.CMS_VERSION.getVersionVR()
            || ITERATION_ACTIVITY_VERSION.getVersionVR() > WorkflowEditorDialog.WFE_VERSION.getVersionVR())
        {
          // No version, or the extension is newer than the CMS or the editor.
          ITERATION_ACTIVITY_SUPPORTED = false;
        }
      }
      else
      {
        ITERATION_ACTIVITY_SUPPORTED = false;
      }
    }

    // Fall back to a default version.
    if (ITERATION_ACTIVITY_VERSION == null)
    {
      ITERATION_ACTIVITY_VERSION = new VersionHandler(null);
    }
  }

  //----------------------------------------------------------------------
  // This method calculates the activity version based on the settings of this
  // activity.
  public String getActivityVersion()
  {
    VersionHandler vh = new VersionHandler(super.getActivityVersion());

    // Iteration features raise the version when an iteration activity, targeted syntax or an
    // exec-at activity is in use. _targetedSyntaxUsed comes from the last getRequiredAttrGroups
    // call.
    if (ITERATION_ACTIVITY_SUPPORTED
        && (_getIterationActivity().length() > 0
            || _targetedSyntaxUsed
            || _getExecAtActivity().length() > 0))
    {
      vh = ITERATION_ACTIVITY_VERSION;
    }

    // Continue-on-failure replaces the version only if it is higher at version, release and
    // modification level, so the higher requirement wins.
    if (CONT_ON_FAILURE_SUPPORTED
        && CONT_ON_FAILURE_VERSION.getVersionVRM() > vh.getVersionVRM()
        && _getContOnFailure().equals("Y"))
    {
      vh = CONT_ON_FAILURE_VERSION;
    }

    return vh.toString();
  }
}
