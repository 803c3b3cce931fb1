package candle.fw.properties;

import candle.fw.FW_Globals;

/**
 * Property names with a framework-wide meaning.
 */
public interface FW_Properties {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** Names kept out of the property names a context shows: the object's class and short type. */
	public static final String[] EXCLUDE_FROM_CONTEXT = { "-1021", "-1021A" };
}
