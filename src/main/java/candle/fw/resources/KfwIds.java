package candle.fw.resources;

import candle.fw.FW_Globals;

/**
 * Message key interface of KfwBundle; its users look their keys up as strings, so it holds no keys.
 */
public interface KfwIds {

	public final static String IBMCopyright = FW_Globals.IBMCopyright;
}
