package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * An object, or its definition, is not valid for what was asked of it.
 */
public class InvalidObjException extends Exception {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	public InvalidObjException(String message) {
		super(message);
	}

	public InvalidObjException(Object invalid) {
		super("Invalid object: " + invalid);
	}

	/** code tells what is wrong, key names the offending property of the definition. */
	public InvalidObjException(int code, Object invalid, String key) {
		// For example, code 3, key "-1020" and invalid "x" give "Invalid object (3, property
		// -1020): x".
		super("Invalid object (" + code + ", property " + key + "): " + invalid);
	}
}
