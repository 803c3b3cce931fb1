package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.EventObject;

/**
 * An edit request (OK, Apply, Cancel, Help...) from an edit button panel: the source is the panel,
 * the context the button pressed, when known.
 */
public class EditEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("EditEvent", "candle.fw.pres", "1.0");

	/**
	 * The button pressed, or null when not known; fixed once the event is made.
	 */
	private final Object context;

	/**
	 * For a request whose button is not known.
	 */
	public EditEvent(Object source) {
		this(source, null);
	}

	public EditEvent(Object source, Object context) {
		super(source);
		this.context = context;
	}

	public Object getContext() {
		return context;
	}
}
