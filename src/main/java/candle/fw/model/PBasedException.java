package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A failure reported with a code, a description (a message key) and the detail properties
 * that came with it.
 */
public class PBasedException extends Exception {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final Integer code;
	private final PBased properties;

	public PBasedException(int code, String description, PBased properties) {
		super(description);
		// The code is boxed once here, and getCode always returns that same Integer.
		this.code = new Integer(code);
		// A null properties argument becomes an empty PropertySet, so getProperties never returns
		// null.
		this.properties = properties != null ? properties : new PropertySet();
	}

	public Integer getCode() {
		return code;
	}

	public String getDescription() {
		return getMessage();
	}

	public PBased getProperties() {
		return properties;
	}
}
