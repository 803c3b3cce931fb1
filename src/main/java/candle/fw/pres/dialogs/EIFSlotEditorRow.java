package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.kjr.util.Typed;

/**
 * Property set that stands for one slot-editor table row, so ObjectTypeMgr can find actions for it
 * by type.
 */
public class EIFSlotEditorRow extends PropertySet implements Typed
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

  public EIFSlotEditorRow( Object name, int row )
  {
    // The type, the name (first column value) and the row index are stored under the property keys
    // the action framework reads.
    putProperty( "-1021", getType() );
    putProperty( "-1022", name );
    putProperty( "-1020", new Integer(row) ) ;
  }

  /**
   * Method which returns the name of the EIFSlotEditorRow
   * @return a string which is the name of the EIFSlotEditorRow
   */
  public String getName()
  {
    return (String) getProperty("-1022");
  }

  /**
   * EIFSlotEditorRow getType():
   *
   * Retrieve the identifier of this object type as known by the ObjectTypeMgr.
   */
  public String getType()
  {
    return "kfw.EIFSlotEditorRow";
  }
}
