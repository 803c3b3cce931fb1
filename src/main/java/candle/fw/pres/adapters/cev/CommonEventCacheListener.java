/*
 * Declares two callbacks that hand a listener a PBasedTable, one to update its common events from
 * that table and one to clear them for it.
 */
package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;

//-----------------------------------------------------------------------------------------

public interface CommonEventCacheListener
{
	static final String IBMCopyright = FW_Globals.IBMCopyright;

	//-------------------------------------------------------------------------------------
	public void updateCevEvents(PBasedTable pBasedTable);
	
	//-------------------------------------------------------------------------------------
	public void clearCevEvents(PBasedTable pBasedTable);

}
