package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.kjr.util.Typed;

/**
 * What a topology view's context menu acts on (an object of the view, or its background): its
 * properties, and the object type giving its actions.
 */
public abstract class ATopologyObject extends PropertySet implements Typed {
	private static final String IBM_COPYRIGHT = FW_Globals.IBMCopyright;

	/**
	 * Subclasses return the object type whose actions the context menu offers for this object or
	 * background.
	 */
	public abstract String getType();
}
