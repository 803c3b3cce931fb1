package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwImageBundle;

/**
 * Constants of the topology views.
 */
public interface ITopology {
	/**
	 * Interface fields are implicitly public, static and final, so implementers inherit this
	 * constant.
	 */
	String IBMCopyright = FW_Globals.IBMCopyright;

	/** The id of the bundle holding the images of the topology views' actions. */
	String IMAGE_BUNDLE_ID = KfwImageBundle.getBundle().getId();
}
