/*
 * Binds the properties table to the panel once the dialog hands over its data. When setData
 * receives a PBasedPanelDataPool, it reads the table adapter and table model stored under the
 * dialog's two keys, attaches the model, refreshes the table and copies the pool's initial values
 * into its current values. afterPanelBuilt keeps the built panel so that cleanup can release it.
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

/**
 * 
 * Handles the Common Event Viewer properties panel, this only does a few things
 * Most of the work is done in the CommonEventViewerPropertiesDialog
 *
 */

public class CommonEventViewerPropertiesPanelHandler extends CPanelBaseHandler
{
	public CommonEventViewerPropertiesPanelHandler() 
	{
		Object obj = null;
        Function func = unit.entry(entryOf.Public, "CommonEventViewerPropertiesPanelHandler()");
        func.exit();
    }

    
	// Constants
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = null;
    static {
        unit = new Unit("CommonEventViewerPropertiesPanelHandler", "candle.fw.pres.dialogs", "1.1");
	}

	private PBasedPanelDataPool thePool_ = null;
	private CPanel cPanel_ = null;
	
	@Override
	public void afterPanelBuilt()
    {
        Object obj = null;
        Function function = unit.entry(entryOf.Public, "afterPanelBuilt");
        super.afterPanelBuilt();
        cPanel_ = (CPanel) this.tPanel();
        function.exit();
    }


	/**
	 * Any other data type is passed to the superclass only. Both pool entries must be present,
	 * because the adapter fetched here is used directly.
	 */
	@Override
	public void setData(Object data)
    {
        Object obj = null;
        Function function = unit.entry(entryOf.Public, "setData(Object)");
        super.setData(data);
        if(data instanceof PBasedPanelDataPool)
        {
            thePool_ = (PBasedPanelDataPool) data;
            TableAdapter tblAdapter = (TableAdapter) thePool_.getInitialValue(CommonEventViewerPropertiesDialog.PROPERTIES_TABLE_ADAPTER);
            tblAdapter.setModel((PBasedTable) thePool_.getInitialValue(CommonEventViewerPropertiesDialog.PROPERTIES_TABLE_MODEL));
            tblAdapter.updateComponentFromModel();
            thePool_.setCurrentValuesFromInitial();
        }
        function.exit();
    }

	@Override
	public void cleanup()
    {
        Object obj = null;
        Function function = unit.entry(entryOf.Public, "cleanup()");
        // cPanel_ is set only in afterPanelBuilt, so cleanup relies on the panel having been built
        // first.
        cPanel_.cleanup();
        cPanel_ = null;
        super.cleanup();
        function.exit();
    }
	
}
