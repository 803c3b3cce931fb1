package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * A property set sent to the server as a serialized object: its "-2051" value, when it has one,
 * goes serialized beside its other properties (see Encoder.insert_SerializablePBased).
 */
public class SerializablePropertySet extends PropertySet implements SerializablePBased {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Fixed so serialized copies stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
}
