package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Unit;

/**
 * The definition an edit adapter is made from (ObjectFactory.make): its class under "-1021", its
 * state under "-1029", its tabs under "-4001".
 */
public class EditDefinition extends PBasedModel {
	/**
	 * Taken from the framework globals, so every class carries the same notice.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("EditDefinition", "candle.fw.pres", "1.0");
}
