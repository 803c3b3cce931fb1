package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;

import java.awt.event.ActionEvent;
import java.util.EventObject;

/**
 * An ActionAdapter performed: its source is the ActionAdapter, with its properties (the action id
 * under "-11000"), the Swing ActionEvent behind it (if any) and the object the action is about (the
 * adapter's non-display object, a link, an adapter...).
 */
public class ActionAdapterEvent extends EventObject {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ActionAdapterEvent", "candle.fw.pres", "1.0");

	private final PropertySet properties = new PropertySet();
	private ActionEvent actionEvent;
	private Object objSource;

	public ActionAdapterEvent(Object source, int action) {
		// The ActionEvent and the object the action is about both start as null; the setters below
		// can fill them in later.
		this(source, action, null, null);
	}

	public ActionAdapterEvent(Object source, int action, ActionEvent actionEvent) {
		this(source, action, actionEvent, null);
	}

	public ActionAdapterEvent(Object source, int action, ActionEvent actionEvent, Object objSource) {
		super(source);
		// The action is kept only in the property set, so putProperty with this key changes what
		// getAction returns.
		properties.putProperty("-11000", action);
		this.actionEvent = actionEvent;
		this.objSource = objSource;
	}

	public int getAction() {
		// The cast fails if "-11000" has been replaced with something other than an Integer.
		return ((Integer) properties.getProperty("-11000")).intValue();
	}

	/** Sets a property of the event; "-11000" changes its action. */
	public Object putProperty(String key, Object value) {
		return properties.putProperty(key, value);
	}

	public ActionEvent getActionEvent() {
		return actionEvent;
	}

	public void setActionEvent(ActionEvent actionEvent) {
		this.actionEvent = actionEvent;
	}

	public Object getObjSource() {
		return objSource;
	}

	public void setObjSource(Object objSource) {
		this.objSource = objSource;
	}
}
