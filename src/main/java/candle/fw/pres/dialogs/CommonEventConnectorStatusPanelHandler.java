/*
 * Fills the connector-status panel from the data pool the dialog passes in. afterPanelBuilt keeps
 * a reference to the built panel. setData reads the table adapter and model stored under the
 * dialog's two keys, binds the model to the adapter, refreshes the table, and copies the pool's
 * initial values to its current values.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.pres.adapters.TableAdapter;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

public class CommonEventConnectorStatusPanelHandler extends  CPanelBaseHandler
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  private static Unit unit = null;
  private PBasedPanelDataPool thePool_                = null;
  private CPanel cPanel_                              = null;        

  static
  {
    unit = new Unit("CommonEventConnectorStatusPanelHandler", "candle.fw.pres.dialogs", "1.1");
  }
  
  public CommonEventConnectorStatusPanelHandler()
  {
    unit.entry(entryOf.Public, "CommonEventConnectorStatusPanelHandler()").exit();
  }
  
  public void afterPanelBuilt()
  {
    Function fn = unit.entry(entryOf.Public, "afterPanelBuilt");
    super.afterPanelBuilt();
    // The stored panel is released in cleanup, so afterPanelBuilt must run before cleanup.
    cPanel_  = tPanel();
    fn.exit();
  }
  
 /**
   * Set the panel data pool so components can
   * get data for setting the appropriate values in the UI.
   * @pre None.
   * @post None.
   * @returns None.
   */
  public void setData(Object dataObj)
  {
    Function fn = unit.entry(entryOf.Public, "setData(Object)");
     
    super.setData(dataObj);
    // Other data objects only reach super. For a pool, the adapter key must be set, as
    // updateDataPoolValues does; otherwise setModel is called on null.
    if (dataObj instanceof PBasedPanelDataPool)
    {
      thePool_ = (PBasedPanelDataPool) dataObj;
  	  TableAdapter adapter = (TableAdapter)thePool_.getInitialValue(CommonEventConnectorStatusDialog.STATUS_TABLE_ADAPTER);
  	  PBasedTable tblModel = (PBasedTable)thePool_.getInitialValue(CommonEventConnectorStatusDialog.STATUS_TABLE_MODEL);
  	  adapter.setModel(tblModel);
  	  adapter.updateComponentFromModel();
  	      
    // Copying initial to current values makes components such as the checkbox show the seeded
    // values.
    thePool_.setCurrentValuesFromInitial();
    }
    fn.exit();
  }
  
  /**
   * cleanup method
   * @pre None.
   * @post None.
   * @returns None.
   */
  public void cleanup()
  {
    Function fn = unit.entry(entryOf.Public, "cleanup()");
    cPanel_.cleanup();
    cPanel_ = null;
    
    // Call super
    super.cleanup();
    fn.exit();
  }
}
