/*
 * Handles an action on table rows that is enabled only when exactly one selected row is a
 * common-event row. Executing it opens a properties dialog for that row.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.util.Hashtable;

public class CommonEventPropertiesActionHandler extends ActionHandlerAdapter
{
  //
  // static data
  //
  static Unit unit                                 = null;  

  //
  // final data
  //
  public final static String CLASSNAME             = CommonEventPropertiesActionHandler.class.getName();
  public static final String IBMCopyright          = FW_Globals.IBMCopyright ;

  
  static
  {
    unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.3");
  }

 /**
  *isEnabled
  *@post None 
  *@return enabled (true) or not enabled (false)
  *@see None
  */     
  public boolean isEnabled(Hashtable context, Object[] rows, Object[] columns, int actionId)
  {
    boolean enabled = false;
    // No selection or several selected rows leave the action disabled.
    if (rows.length == 1)
    {
      enabled = isEnabled(context, rows[0], columns);
    }
    return enabled;
  }

 /**
  *isEnabled
  *@post None 
  *@return enabled (true) or not enabled (false)
  *@see None
  */     
  public boolean isEnabled(Hashtable context, Object row, Object[] columns)
  {
    Function fn = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");
    boolean enabled = false;
 
    // Row recognition is delegated to CommonEventUtil; any row it rejects leaves the action
    // disabled.
    if (CommonEventUtil.isCommonEventRow(row))
    {
      PBasedTable.Row pRow = (PBasedTable.Row)row;
      if (fn.isTracing(classOf.Detail))
        fn.print("TEC, OMNIbus, or ITM common event");
      enabled = true;
    }
      
    // exitFunction traces the result and returns it.
    return fn.exitFunction(enabled);
  }

 /**
  * execute the action
  * @post none 
  * @see None
  */  
  public void execute(Hashtable context, Object data, Object[] selectedColumns)
  {
    Function fn = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[]");
              
    // The same check as isEnabled is repeated here, so a non-matching row opens nothing.
    if (CommonEventUtil.isCommonEventRow(data))
    {
      PBasedTable.Row pRow = (PBasedTable.Row)data;
      // The parent container is taken from the context under key -18007. Hashtable.get returns
      // null when that key is absent.
      Container parent = (Container)context.get("-18007");

      CommonEventViewerPropertiesDialog ceProps = new CommonEventViewerPropertiesDialog(parent, pRow);
        
      // The dialog is shown right after construction; this handler keeps no reference to it.
      ceProps.setVisible(true);
    }
    fn.exit();
  }

}
