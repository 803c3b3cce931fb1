package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.EventObject;

/**
 * An adapter added to, removed from or moved within a layout (a splitter): the source is the
 * layout, with the adapter, its new parent and its former parent.
 */
public class AdapterLayoutEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterLayoutEvent", "candle.fw.pres", "1.0");

	private final Adapter adapter;
	private final Adapter parent;
	private final Adapter oldParent;

	/**
	 * For an add or remove: getParent and getOldParent give null.
	 */
	public AdapterLayoutEvent(Object source, Adapter adapter) {
		this(source, adapter, null, null);
	}

	/**
	 * For an adapter placed under a parent: getOldParent gives null.
	 */
	public AdapterLayoutEvent(Object source, Adapter adapter, Adapter parent) {
		this(source, adapter, parent, null);
	}

	/**
	 * For a reparent: both parents are given, the new one first.
	 */
	public AdapterLayoutEvent(Object source, Adapter adapter, Adapter parent, Adapter oldParent) {
		super(source);
		this.adapter = adapter;
		this.parent = parent;
		this.oldParent = oldParent;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public Adapter getParent() {
		return parent;
	}

	public Adapter getOldParent() {
		return oldParent;
	}
}
