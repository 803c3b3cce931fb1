package candle.fw.util;

import candle.fw.FW_Globals;

/**
 * Named as a functor's last parameter type: from there on it takes any number of arguments of any
 * type.
 */
public class VarParm {
	/**
	 * The class carries no state. This constant is its only member.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
