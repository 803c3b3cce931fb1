package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.EventObject;

/**
 * Something happened to an adapter (created, destroyed, its model changed): the source is who
 * tells it, a context or the adapter itself.
 */
public class AdapterEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterEvent", "candle.fw.pres", "1.0");

	/**
	 * This is the adapter concerned, which may differ from the source when a context tells of it.
	 */
	private final Adapter adapter;

	public AdapterEvent(Object source, Adapter adapter) {
		super(source);
		this.adapter = adapter;
	}

	public Adapter getAdapter() {
		return adapter;
	}
}
