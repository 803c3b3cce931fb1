package candle.fw.model;

import candle.fw.FW_Globals;

import com.objectspace.jgl.Array;

/**
 * Common Event Handler interface. At this time, extends EventHandler
 * to provide process connector status method
 */
public interface CommonEventHandlerInterface extends EventHandler
{
	/**
	 * Extends EventHandler so a CEV observer can test one handler for both status and event
	 * delivery.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
    
    /**
     * Process a list of connector (CEV situation) statuses
     * @param statuses an Array of PBasedTables, one for every connector status
     * @note  Turning off accumulation will dispatch all the statuses
     */
    void processConnectorStatus(Array statuses);
    
}
