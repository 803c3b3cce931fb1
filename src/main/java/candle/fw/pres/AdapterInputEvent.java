package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.awt.event.InputEvent;
import java.util.EventObject;

/**
 * A mouse or key input on an adapter's component: the source is the adapter. The context is what
 * a popup was requested for (the triggering mouse event when none was set).
 */
public class AdapterInputEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterInputEvent", "candle.fw.pres", "1.0");

	private final InputEvent event;
	/**
	 * Null until setContext is called. It is the only field that changes after construction.
	 */
	private Object context;

	public AdapterInputEvent(Adapter adapter, InputEvent event) {
		super(adapter);
		this.event = event;
	}

	public Adapter getAdapter() {
		// The cast always holds, since the constructor takes the source as an Adapter.
		return (Adapter) getSource();
	}

	public InputEvent getEvent() {
		return event;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}
}
