package candle.fw.pres;

import candle.fw.FW_Globals;

/**
 * Base of the handlers that the server's action definitions name ("-1021"): ObjectTypeMgr makes
 * one and calls its isEnabled and execute for the targets. Smallest form, for the handlers written
 * so far.
 */
public abstract class ActionHandlerAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
