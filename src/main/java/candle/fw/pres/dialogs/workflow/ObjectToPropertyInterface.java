package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;

/**
 * Simple interface used by tab panels to indicate they support the
 * ObjToProp() and ResetAfterSave() methods. 
 * These methods are intended to synchronize state between tab panels.
 */
interface ObjectToPropertyInterface
{
	/**
	 * Interface fields are implicitly public static final, so every implementing panel inherits
	 * this constant.
	 */
	public static final String copyright = FW_Globals.IBMCopyright;
	
	/**
	 * Update the properties in the set from the settings in the UI.
	 * Return true if the save is successful, otherwise return false.
	 */
	public boolean ObjToProp( PropertySet zPropSet, String type );
	
	/**
	 * After an editor properties have been saved to the Source Definition, this 
	 * method will be called to reset all edtor fields to their initial state.
	 */
	public void ResetAfterSave();
	
} // << end of interface ObjectToPropertyInterface
