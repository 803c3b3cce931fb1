package candle.kjr.resources;

import candle.kjr.JR_Globals;

/**
 * Resource ids of the library's bundle (KjrBundle), for classes that show its texts.
 */
public interface KjrIds {
	String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * The id under which KjrBundle creates and registers its Bundle.
	 */
	String KJR_BUNDLE_ID = "kjr";
}
