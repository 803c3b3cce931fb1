/*
 * Records one activity that supplies data to other activities: its ID, the attribute groups it
 * provides, and whether the data is XML, for a web services activity, or situation data. The
 * name-only constructor leaves the groups null and assumes situation data. Equality compares by
 * activity name and also matches a plain String holding that name.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;

import com.objectspace.jgl.Array;

/**
 * This is a tiny class for defining a provider of data, identified by
 * the name of the activity that provides it.
 */

class DataProvider {
  private static final String copyright = FW_Globals.IBMCopyright;

  public final static int 
    SITUATION_DATA = 1,
    XML_DATA = 2;

  private String
    _activityName;

  private int
    _dataType;

  private Array _groups;

  public DataProvider (ActivityNodeBase activity)
  {
    _activityName = activity.getID();
    _groups = activity.getProvidedAttrGroups(null);
    _dataType = (activity instanceof WebServicesActivityNode) ?
      XML_DATA : SITUATION_DATA;
  }

  public DataProvider (String activityName)
  {
    _activityName = activityName;
    _groups = null;
    _dataType = SITUATION_DATA;
  }

  public String activityName () { return _activityName; }

  public Array groups () { return _groups; }
  
  public int dataType () { return _dataType; }

  public String toString ()
  {
    return _activityName; 
  }
  
  public boolean equals (Object target)
  {
    if (target == this) return true;
    else if (target instanceof DataProvider) 
      return ((DataProvider) target)._activityName.equals (_activityName);
    else if (target instanceof String)
      return ((String) target).equals (_activityName);
    else 
      return super.equals (target);
  }

}
