package candle.fw.model;

import candle.fw.FW_Globals;

import java.util.EventObject;

/**
 * An event of a property based object: its data is a set of properties under fixed keys, and
 * each listener receives it with the context it was registered with.
 */
public class PBasedEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final PBased properties;
	/**
	 * The context is transient, so it is not serialized with the event and reads as null after
	 * deserialization.
	 */
	private transient Object context;

	public PBasedEvent(Object source, PBased properties) {
		super(source);
		this.properties = properties;
	}

	public Object getProperty(String key) {
		return properties.getProperty(key);
	}

	public PropertyElement getPropertyElement(String key) {
		return properties.getPropertyElement(key);
	}

	/** The context the receiving listener was registered with, or null. */
	public Object getContext() {
		return context;
	}

	/**
	 * Package-private, so only code in this package can attach the listener's context.
	 */
	void setContext(Object context) {
		this.context = context;
	}
}
