/*
 * Declares the callbacks through which a listener receives connector state: one
 * CommonEventConnectorStatus at a time to update, or a call to clear every status it holds.
 */
package candle.fw.pres.adapters.cev;

import candle.fw.FW_Globals;

//-----------------------------------------------------------------------------------------

public interface CommonEventConnectorListener
{
	static final String IBMCopyright = FW_Globals.IBMCopyright;

	//-------------------------------------------------------------------------------------
	public void updateCevConnectorStatus(CommonEventConnectorStatus cevConnectorStatus);

	//-------------------------------------------------------------------------------------
	public void clearCevConnectorStatuses();

}
